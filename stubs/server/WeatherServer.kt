// Stand-in for the servers the app calls: Places (autocomplete, nearby search, details), the
// weather feeds (/v3/aggcommon/...), Flickr's photo search, Unsplash's random photos, the image
// files their URLs name, and the city lookup of WeatherApi. One HTTP server on 127.0.0.1 answers
// each in its API's own format, computed from places.json; what the data lacks gets an empty or
// error answer. The app reaches it through the system property forecast.server (core/Server.kt).
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * start() binds the port forecast.server names when it is set (the build reserves one for the
 * tests, so the app's API clients, built once, reach every test's server), else a free one; sets
 * forecast.server and returns the base URL. stop() closes it; the property stays.
 */
class WeatherServer(private val dataFile: File = File("stubs/server/places.json")) {

    private class Sky(val long: String, val short: String, val precip: Int, val cloud: Int, val thunder: Int = 0)

    companion object {
        const val PROPERTY = "forecast.server"
        /** A geocode farther than this from every place has no weather. */
        const val WEATHER_RADIUS_KM = 50.0

        private val SKIES = mapOf(
            4 to Sky("Thunderstorms", "T-Storms", 80, 90, 2), 11 to Sky("Light Rain", "Light Rain", 60, 90),
            12 to Sky("Rain", "Rain", 85, 100), 19 to Sky("Dust", "Dust", 0, 15), 26 to Sky("Cloudy", "Cloudy", 20, 95),
            27 to Sky("Mostly Cloudy", "M Cloudy", 15, 75), 28 to Sky("Mostly Cloudy", "M Cloudy", 15, 75),
            29 to Sky("Partly Cloudy", "P Cloudy", 10, 45), 30 to Sky("Partly Cloudy", "P Cloudy", 10, 45),
            31 to Sky("Clear", "Clear", 0, 5), 32 to Sky("Sunny", "Sunny", 0, 5),
            33 to Sky("Mostly Clear", "M Clear", 5, 20), 34 to Sky("Mostly Sunny", "M Sunny", 5, 20))
        private val NIGHT = mapOf(32 to 31, 34 to 33, 30 to 29, 28 to 27)
        private val POLLUTANTS = mapOf(
            "PM2.5" to ("Particulate matter less than 2.5 microns" to "µg/m3"),
            "PM10" to ("Particulate matter less than 10 microns" to "µg/m3"),
            "O3" to ("Ozone" to "ppb"), "NO2" to ("Nitrogen dioxide" to "ppb"),
            "SO2" to ("Sulfur dioxide" to "ppb"), "CO" to ("Carbon monoxide" to "ppm"))
        // EPA bands: upper bound, title, the general message, the one for sensitive groups.
        private val AQI_BANDS = listOf(
            Triple(50, "Good", "Air quality is satisfactory and poses little or no risk." to "Enjoy your usual outdoor activities."),
            Triple(100, "Moderate", "Air quality is acceptable." to "Unusually sensitive people should limit long outdoor exertion."),
            Triple(150, "Unhealthy for Sensitive Groups", "The general public is not likely to be affected." to "Sensitive groups should reduce long or heavy exertion."),
            Triple(200, "Unhealthy", "Everyone may begin to feel health effects." to "Sensitive groups should avoid long or heavy exertion."),
            Triple(300, "Very Unhealthy", "Everyone may feel more serious health effects." to "Sensitive groups should avoid all outdoor exertion."),
            Triple(Int.MAX_VALUE, "Hazardous", "Health warning of emergency conditions." to "Everyone should avoid all outdoor exertion."))
        private val CARDINALS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(' ')
        private val LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
        private const val MOON_MONTH = 29.530588
        private val NEW_MOON = ZonedDateTime.of(2000, 1, 6, 18, 14, 0, 0, ZoneId.of("UTC"))
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private lateinit var places: List<JsonObject>
    private lateinit var base: String
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): String {
        places = JsonParser.parseString(dataFile.readText()).asJsonObject["places"].asJsonArray.map { it.asJsonObject }
        val earlier = System.getProperty(PROPERTY)?.takeIf { it.startsWith("http://127.0.0.1:") }
            ?.substringAfterLast(':')?.toIntOrNull() ?: 0
        val http = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", earlier), 0)
        } catch (e: java.io.IOException) {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        }
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.start()
        server = http
        base = "http://127.0.0.1:${http.address.port}"
        System.setProperty(PROPERTY, base)
        return base
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    // ---- routing -------------------------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        try {
            when {
                // Autocomplete here ignores the key parameter and answers without one. The Google
                // Places API instead answers REQUEST_DENIED when the key is missing or invalid.
                path == "/maps/api/place/autocomplete/json" -> json(exchange, 200, autocomplete(query["input"].orEmpty()))
                // A missing radius counts as 50000 metres here, and every place in range comes
                // back on one page. The Places Nearby Search instead needs a radius or rankby, and
                // returns at most 20 results per page with a next_page_token for the rest.
                path == "/maps/api/place/nearbysearch/json" -> json(exchange, 200, nearby(query["location"].orEmpty(), query["radius"]))
                path == "/maps/api/place/details/json" -> json(exchange, 200, details(query["placeid"].orEmpty()))
                path.startsWith("/v3/aggcommon/") -> weather(exchange, path.removePrefix("/v3/aggcommon/").split(';'), query["geocode"].orEmpty())
                // The Flickr search ignores api_key, method and the format parameters, and always
                // sends bare JSON with stat "ok". The Flickr API answers stat "fail" for a missing
                // or invalid key, and wraps its JSON in a jsonFlickrApi(...) callback unless
                // nojsoncallback is set.
                path.trimEnd('/') == "/services/rest" -> json(exchange, 200, flickr(query["text"].orEmpty()))
                path == "/photos/random" -> unsplash(exchange, query["query"].orEmpty(), query["count"]?.toIntOrNull() ?: 1)
                path.startsWith("/locations/v1/") -> cityLookup(exchange, path.removePrefix("/locations/v1/"))
                // Every path ending in .jpg gets these generated PNG bytes, labelled image/png.
                // Flickr's photo URLs ending in .jpg serve JPEG data instead.
                path.endsWith(".jpg") || path.endsWith(".png") -> send(exchange, 200, "image/png", png(path.hashCode()))
                else -> json(exchange, 404, mapOf("error" to "no such path: $path"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(exchange, 500, mapOf("error" to e.toString()))
        }
    }

    private fun json(exchange: HttpExchange, code: Int, body: Any) =
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // ---- places --------------------------------------------------------------------------------

    private fun JsonObject.str(name: String): String = this[name].asString
    private fun JsonObject.num(name: String): Double = this[name].asDouble
    private fun JsonObject.ints(name: String): List<Int> = this[name].asJsonArray.map { it.asInt }
    private fun <T> List<T>.cycle(i: Int): T = this[Math.floorMod(i, size)]

    private fun fold(text: String) =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT).trim()

    private fun terms(place: JsonObject) = listOf(place.str("name"), place.str("area"), place.str("country"))

    /** Places whose name, area or country holds the text; every place for an empty text. */
    private fun matching(text: String) = places.filter { place -> fold(terms(place).joinToString(", ")).contains(fold(text)) }

    private fun distanceKm(place: JsonObject, lat: Double, lng: Double): Double {
        val rad = PI / 180
        val a = sin((place.num("lat") - lat) * rad / 2).pow(2) +
            cos(lat * rad) * cos(place.num("lat") * rad) * sin((place.num("lng") - lng) * rad / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    private fun latLng(text: String): Pair<Double, Double>? {
        val parts = text.split(',').mapNotNull { it.trim().toDoubleOrNull() }
        return if (parts.size == 2 && parts.all { it.isFinite() }) parts[0] to parts[1] else null
    }

    private fun location(place: JsonObject) = mapOf("lat" to place.num("lat"), "lng" to place.num("lng"))

    /** Predictions whose description has a word starting with the input, as "name, area, country". */
    private fun autocomplete(input: String): Map<String, Any> {
        if (input.isBlank()) return mapOf("predictions" to emptyList<Any>(), "status" to "INVALID_REQUEST")
        val word = Regex("(^|[^\\p{L}\\p{N}])" + Regex.escape(fold(input)))
        val predictions = places.filter { word.containsMatchIn(fold(terms(it).joinToString(", "))) }.map { place ->
            var offset = 0
            // These predictions carry no description field, which predictions from Google Places
            // autocomplete do include.
            mapOf("place_id" to place.str("id"),
                "structured_formatting" to mapOf("main_text" to place.str("name")),
                "terms" to terms(place).map { value -> mapOf("offset" to offset, "value" to value).also { offset += value.length + 2 } })
        }
        return mapOf("predictions" to predictions, "status" to if (predictions.isEmpty()) "ZERO_RESULTS" else "OK")
    }

    /** The places within radius (metres) of location, nearest first. */
    private fun nearby(location: String, radius: String?): Map<String, Any> {
        val (lat, lng) = latLng(location) ?: return mapOf("results" to emptyList<Any>(), "status" to "INVALID_REQUEST")
        val limitKm = (radius?.toDoubleOrNull() ?: 50000.0) / 1000
        val results = places.filter { distanceKm(it, lat, lng) <= limitKm }.sortedBy { distanceKm(it, lat, lng) }.map {
            mapOf("place_id" to it.str("id"), "vicinity" to it.str("name"), "geometry" to mapOf("location" to location(it)))
        }
        return mapOf("results" to results, "status" to if (results.isEmpty()) "ZERO_RESULTS" else "OK")
    }

    private fun details(placeId: String): Map<String, Any> {
        val place = places.firstOrNull { it.str("id") == placeId } ?: return mapOf("status" to "NOT_FOUND")
        return mapOf("result" to mapOf("geometry" to mapOf("location" to location(place))), "status" to "OK")
    }

    private fun cityLookup(exchange: HttpExchange, key: String) {
        val place = places.firstOrNull { it.str("id") == key }
            ?: return json(exchange, 404, mapOf("Code" to "ResourceNotFound", "Message" to "No location for key $key"))
        // Only Key and GeoPosition are returned, and no apikey is needed. The AccuWeather
        // Locations API requires an apikey parameter and returns many more fields for a key.
        json(exchange, 200, mapOf("Key" to key, "GeoPosition" to mapOf("Latitude" to place.num("lat"), "Longitude" to place.num("lng"))))
    }

    // ---- weather -------------------------------------------------------------------------------

    private fun weatherError(exchange: HttpExchange, code: Int, id: String, message: String) =
        json(exchange, code, mapOf("success" to false, "errors" to listOf(mapOf("error" to mapOf("code" to id, "message" to message)))))

    /** Each feed named in the path, for the place nearest to the geocode. */
    private fun weather(exchange: HttpExchange, feeds: List<String>, geocode: String) {
        val (lat, lng) = latLng(geocode) ?: return weatherError(exchange, 400, "GEO-0001", "Invalid geocode: $geocode")
        val place = places.minByOrNull { distanceKm(it, lat, lng) }?.takeIf { distanceKm(it, lat, lng) <= WEATHER_RADIUS_KM }
            ?: return weatherError(exchange, 404, "NDF-0001", "No data found for requested parameter.")
        val now = ZonedDateTime.now(ZoneId.of(place.str("zone"))).truncatedTo(ChronoUnit.SECONDS)
        json(exchange, 200, feeds.associateWith { feed ->
            when (feed) {
                "v3-wx-observations-current" -> current(place, now)
                "v3-wx-forecast-daily-15day" -> daily(place, now)
                "v3-wx-forecast-hourly-10day" -> hourly(place, now)
                "v3-wx-globalAirQuality" -> airQuality(place)
                else -> null
            }
        })
    }

    private fun at(place: JsonObject, date: LocalDate, time: String, zone: ZoneId) =
        ZonedDateTime.of(date, LocalTime.parse(time), zone)

    private fun isDay(place: JsonObject, time: ZonedDateTime) =
        time.toLocalTime() >= LocalTime.parse(place.str("sunrise")) && time.toLocalTime() < LocalTime.parse(place.str("sunset"))

    private fun skyAt(code: Int, day: Boolean) = if (day) code else NIGHT[code] ?: code

    private fun cardinal(degrees: Int) = CARDINALS[Math.floorMod(((degrees + 11.25) / 22.5).toInt(), 16)]

    private fun current(place: JsonObject, now: ZonedDateTime): Map<String, Any> {
        val c = place["current"].asJsonObject
        val day = isDay(place, now)
        val icon = skyAt(c["sky"].asInt, day)
        val uv = if (day) c["uvIndex"].asInt else 0
        return mapOf(
            "validTimeLocal" to now.format(LOCAL), "validTimeUtc" to now.toEpochSecond(),
            "wxPhraseLong" to SKIES.getValue(icon).long, "iconCode" to icon, "dayOrNight" to if (day) "D" else "N",
            "temperature" to c["temperature"].asInt, "temperatureFeelsLike" to c["feelsLike"].asDouble,
            "temperatureDewPoint" to c["dewPoint"].asInt, "relativeHumidity" to c["humidity"].asInt,
            "windDirection" to c["windDirection"].asInt, "windDirectionCardinal" to cardinal(c["windDirection"].asInt),
            "windSpeed" to c["windSpeed"].asInt, "uvIndex" to uv,
            "uvDescription" to when { uv <= 2 -> "Low"; uv <= 5 -> "Moderate"; uv <= 7 -> "High"; uv <= 10 -> "Very High"; else -> "Extreme" },
            "visibility" to c["visibility"].asDouble, "pressureAltimeter" to c["pressure"].asDouble,
            "pressureTendencyCode" to c["pressureCode"].asInt,
            "pressureTendencyTrend" to listOf("Steady", "Rising", "Falling", "Rising Rapidly", "Falling Rapidly")[c["pressureCode"].asInt],
            "precip1Hour" to c["precip1Hour"].asDouble, "precip24Hour" to c["precip24Hour"].asDouble)
    }

    /** Fifteen days from today; today's day part is null (as its high) once its afternoon is over. */
    private fun daily(place: JsonObject, now: ZonedDateTime): Map<String, Any?> {
        val zone = now.zone
        val dayOver = now.hour >= 15
        val days = (0 until 15).map { now.toLocalDate().plusDays(it.toLong()) }
        val highs = place.ints("highs"); val lows = place.ints("lows"); val skies = place.ints("skies"); val winds = place.ints("winds")
        val moonAge = days.map { Duration.between(NEW_MOON, at(place, it, "12:00", zone)).toMinutes() / 1440.0 % MOON_MONTH }
        val moonrise = days.indices.map { at(place, days[it], "06:00", zone).plusMinutes((moonAge[it] * 50.5).toLong() % 1440) }
        val moonset = moonrise.map { it.plusMinutes(745) }
        val parts = days.indices.flatMap { i ->
            val sky = skies.cycle(i)
            listOf(Triple("D", sky, i), Triple("N", skyAt(sky, false), i))
        }.mapIndexed { slot, (half, code, i) -> if (slot == 0 && dayOver) null else Triple(half, code, i) }
        fun part(value: (String, Int, Int) -> Any) = parts.map { it?.let { (half, code, i) -> value(half, code, i) } }
        val windDir = { half: String, i: Int -> Math.floorMod(place["current"].asJsonObject["windDirection"].asInt + 20 * i + if (half == "N") 30 else 0, 360) }
        return mapOf(
            "dayOfWeek" to days.map { it.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH) },
            "validTimeLocal" to days.map { at(place, it, "07:00", zone).format(LOCAL) },
            "validTimeUtc" to days.map { at(place, it, "07:00", zone).toEpochSecond() },
            "sunriseTimeLocal" to days.map { at(place, it, place.str("sunrise"), zone).format(LOCAL) },
            "sunriseTimeUtc" to days.map { at(place, it, place.str("sunrise"), zone).toEpochSecond() },
            "sunsetTimeLocal" to days.map { at(place, it, place.str("sunset"), zone).format(LOCAL) },
            "sunsetTimeUtc" to days.map { at(place, it, place.str("sunset"), zone).toEpochSecond() },
            "moonriseTimeLocal" to moonrise.map { it.format(LOCAL) }, "moonriseTimeUtc" to moonrise.map { it.toEpochSecond() },
            "moonsetTimeLocal" to moonset.map { it.format(LOCAL) }, "moonsetTimeUtc" to moonset.map { it.toEpochSecond() },
            "moonPhaseDay" to moonAge.map { it.toInt() },
            "moonPhase" to moonAge.map {
                listOf("New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous",
                    "Last Quarter", "Waning Crescent")[((it / MOON_MONTH * 8) + 0.5).toInt() % 8]
            },
            "temperatureMax" to days.indices.map { if (it == 0 && dayOver) null else highs.cycle(it) },
            "temperatureMin" to days.indices.map { lows.cycle(it) },
            "narrative" to days.indices.map {
                val sky = skies.cycle(it)
                if (it == 0 && dayOver) "${SKIES.getValue(skyAt(sky, false)).long} tonight. Low ${lows.cycle(it)}F."
                else "${SKIES.getValue(sky).long}. High ${highs.cycle(it)}F, low ${lows.cycle(it)}F."
            },
            "daypart" to listOf(mapOf(
                "dayOrNight" to part { half, _, _ -> half },
                "iconCode" to part { _, code, _ -> code },
                "wxPhraseShort" to part { _, code, _ -> SKIES.getValue(code).short },
                "wxPhraseLong" to part { _, code, _ -> SKIES.getValue(code).long },
                "precipChance" to part { half, code, _ -> SKIES.getValue(code).precip * (if (half == "N") 7 else 10) / 10 },
                "thunderIndex" to part { _, code, _ -> SKIES.getValue(code).thunder },
                "cloudCover" to part { _, code, _ -> SKIES.getValue(code).cloud },
                "windDirection" to part { half, _, i -> windDir(half, i) },
                "windDirectionCardinal" to part { half, _, i -> cardinal(windDir(half, i)) },
                "windSpeed" to part { half, _, i -> maxOf(0, winds.cycle(i) - if (half == "N") 3 else 0) })))
    }

    /** Lows at 05:00, highs at 15:00, a cosine between them. */
    private fun temperatureAt(place: JsonObject, day: Int, hour: Int): Int {
        val highs = place.ints("highs"); val lows = place.ints("lows")
        fun ease(from: Int, to: Int, part: Double) = from + (to - from) * (1 - cos(PI * part)) / 2
        return when {
            hour < 5 -> ease(highs.cycle(day - 1), lows.cycle(day), (hour + 9) / 14.0)
            hour <= 15 -> ease(lows.cycle(day), highs.cycle(day), (hour - 5) / 10.0)
            else -> ease(highs.cycle(day), lows.cycle(day + 1), (hour - 15) / 14.0)
        }.roundToInt()
    }

    /** 240 hours from the next full hour. */
    private fun hourly(place: JsonObject, now: ZonedDateTime): Map<String, Any> {
        val hours = (1..240).map { now.truncatedTo(ChronoUnit.HOURS).plusHours(it.toLong()) }
        val dayIndex = hours.map { ChronoUnit.DAYS.between(now.toLocalDate(), it.toLocalDate()).toInt() }
        val icons = hours.indices.map { skyAt(place.ints("skies").cycle(dayIndex[it]), isDay(place, hours[it])) }
        return mapOf(
            "validTimeLocal" to hours.map { it.format(LOCAL) }, "validTimeUtc" to hours.map { it.toEpochSecond() },
            "iconCode" to icons, "wxPhraseLong" to icons.map { SKIES.getValue(it).long },
            "temperature" to hours.indices.map { temperatureAt(place, dayIndex[it], hours[it].hour) },
            "windDirection" to dayIndex.map { Math.floorMod(place["current"].asJsonObject["windDirection"].asInt + 20 * it, 360) },
            "windDirectionCardinal" to dayIndex.map { cardinal(Math.floorMod(place["current"].asJsonObject["windDirection"].asInt + 20 * it, 360)) },
            "windSpeed" to dayIndex.map { place.ints("winds").cycle(it) },
            "precipChance" to icons.map { SKIES.getValue(it).precip },
            "cloudCover" to icons.map { SKIES.getValue(it).cloud })
    }

    /** The index is the highest of the pollutants' indexes; the messages are its EPA band's. */
    private fun airQuality(place: JsonObject): Map<String, Any> {
        val pollutants = place["pollutants"].asJsonObject.entrySet().associate { (name, value) ->
            val o = value.asJsonObject
            name to mapOf("name" to name, "phrase" to POLLUTANTS.getValue(name).first, "amount" to o["amount"].asDouble,
                "unit" to POLLUTANTS.getValue(name).second, "index" to o["index"].asInt)
        }
        val index = pollutants.values.maxOf { it["index"] as Int }
        val (_, title, messages) = AQI_BANDS.first { index <= it.first }
        return mapOf("globalairquality" to mapOf(
            "airQualityIndex" to index, "source" to place.str("aqiSource"), "pollutants" to pollutants,
            "messages" to mapOf("General" to mapOf("text" to messages.first),
                "Sensitive Group" to mapOf("title" to title, "text" to messages.second))))
    }

    // ---- photos --------------------------------------------------------------------------------

    /** Three landscape photos of each place matching the text (all places for an empty text). */
    private fun flickr(text: String): Map<String, Any> {
        val photos = matching(text).flatMap { place ->
            (1..3).map { mapOf("id" to "${place.str("id")}-$it", "owner" to "stand-in@N00", "secret" to "s$it",
                "server" to "65535", "title" to "${place.str("name")} $it") }
        }
        return mapOf("photos" to mapOf("page" to 1, "pages" to 1, "total" to photos.size, "photo" to photos), "stat" to "ok")
    }

    /** count photos of the places matching the query, or 404 as Unsplash answers when none does. */
    private fun unsplash(exchange: HttpExchange, query: String, count: Int) {
        val found = matching(query)
        if (found.isEmpty()) return json(exchange, 404, mapOf("errors" to listOf("No photos found.")))
        // This always answers with a JSON array, even when no count was given, and it needs no
        // client ID. Unsplash's /photos/random returns a single photo object unless count is
        // passed, and rejects requests that carry no access key.
        json(exchange, 200, (0 until count).map { i ->
            val id = "${found.cycle(i).str("id")}-u${i / found.size + 1}"
            mapOf("id" to id, "urls" to mapOf("small" to "$base/unsplash/$id.png"))
        })
    }

    /** A small PNG: a vertical gradient whose colour comes from the seed. */
    private fun png(seed: Int, width: Int = 48, height: Int = 80): ByteArray {
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out ->
            for (y in 0 until height) {
                out.write(0)
                for (x in 0 until width) {
                    out.write(abs(seed % 128) + y); out.write(abs(seed / 128 % 128) + y); out.write(160 + y)
                }
            }
        }
        val png = ByteArrayOutputStream()
        val data = DataOutputStream(png)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            data.writeInt(body.size); data.write(type.toByteArray()); data.write(body); data.writeInt(crc.value.toInt())
        }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return png.toByteArray()
    }
}
