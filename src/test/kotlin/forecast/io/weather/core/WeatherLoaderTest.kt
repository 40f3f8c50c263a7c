package forecast.io.weather.core

import com.google.gson.Gson
import com.google.gson.JsonObject
import forecast.io.weather.core.api.WeatherChannelApiLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rx.Subscription
import stubs.server.WeatherServer
import java.time.LocalDate
import java.time.ZoneId

/** The loaders and Places searches on the server stand-in's data (stubs/server/places.json). */
@RunWith(RobolectricTestRunner::class)
class WeatherLoaderTest {
    private val server = WeatherServer()
    private val loader = WeatherChannelApiLoader.getInstance()

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.stop()

    /** Runs an asynchronous call to its end; its value, or null when it emitted none. */
    private fun <T> await(call: ((T) -> Unit) -> Subscription): T? {
        var result: T? = null
        val subscription = call { result = it }
        val end = System.currentTimeMillis() + 5000
        while (!subscription.isUnsubscribed && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun parsesTheWeatherOfTheNearestPlace() {
        // Near Paris: 61F, wind 9 mph from 230 degrees, 0.12 in of rain in 24 h, 30.01 inHg.
        val current = loader.loadCurrentWeatherSync(48.86f, 2.35f)!!
        assertEquals(61f, current.temperature.imperial.value)
        assertEquals(16.11f, current.temperature.metric.value, 0.01f)
        assertEquals(14.48f, current.wind.speed.metric.value, 0.01f)
        assertEquals("SW", current.wind.direction.localized)
        assertEquals(3.05f, current.precipitationSummary.past24Hours.metric.value, 0.01f)
        assertEquals(30.01f, current.pressure.imperial.value)

        // Fifteen days from today; day 1 is sunny (icon 32), clear at night (31), 66F/52F.
        val days = loader.loadWeatherDays(48.86f, 2.35f)
        assertEquals(15, days.size)
        val today = LocalDate.now(ZoneId.of("Europe/Paris"))
        assertTrue(days[1].date.startsWith(today.plusDays(1).toString()))
        assertEquals(listOf(66f, 52f, 32, 31), with(days[1]) { listOf(temperature.maximum.value, temperature.minimum.value, day.icon, night.icon) })
        assertTrue(days[1].narrative.contains("Sunny"))

        // 240 hours, an hour apart, between the lowest low and the highest high.
        val hours = loader.loadWeatherHours(48.86f, 2.35f)
        assertEquals(240, hours.size)
        assertEquals(3600L, hours[1].epochDateTime - hours[0].epochDateTime)
        assertTrue(hours.all { it.temperature.value in 46f..66f })
        // Wind from 230 degrees (SW) today, turning 20 degrees a day: 250 (WSW) tomorrow.
        val wind = hours.first { it.dateTime.startsWith(today.plusDays(1).toString()) }.wind
        assertEquals(listOf(250, "WSW"), listOf(wind.direction.degrees, wind.direction.localized))

        // Air quality, read as CityWeatherFragment reads it: the highest pollutant index (PM2.5).
        val aqi = await<JsonObject?> { loader.loadAqi(48.86f, 2.35f, it, {}) }!!["v3-wx-globalAirQuality"].asJsonObject["globalairquality"].asJsonObject
        assertEquals(38, aqi["airQualityIndex"].asInt)
        val pm25 = Gson().fromJson(aqi["pollutants"].asJsonObject["PM2.5"], Pollutant::class.java)
        assertEquals(Pollutant("PM2.5", "Particulate matter less than 2.5 microns", 9.1f, "µg/m3", 38), pm25)
    }

    @Test
    fun anUnknownPlaceOrADownServerGivesNoWeather() {
        // The middle of the Pacific is far from every place of the data.
        assertNull(loader.loadCurrentWeatherSync(0f, -150f))
        assertTrue(loader.loadWeatherDays(0f, -150f).isEmpty())
        assertTrue(loader.loadWeatherHours(0f, -150f).isEmpty())
        assertNull(await<JsonObject?> { loader.loadAqi(0f, -150f, it, {}) })

        // Nothing found near there is an error for the city lookup.
        assertNotNull(await<Throwable> { searchByLatLon("", "0,-150", {}, it) })

        server.stop()
        assertNull(loader.loadCurrentWeatherSync(48.86f, 2.35f))
        assertTrue(loader.loadWeatherDays(48.86f, 2.35f).isEmpty())
        // The search by name and the photo searches report the failure.
        val city = City("pl-paris-fr", "Paris", Country("", "France"), AdministrativeArea("Île-de-France"))
        assertTrue(listOf<((Throwable) -> Unit) -> Subscription>({ searchByName("", "par", {}, it) },
            { findFlickrPhotoByLocation(city, {}, it) }, { findSplashPhotoByLocation(city, null, {}, it) })
            .all { call -> await(call) != null })
    }

    @Test
    fun searchesCitiesByNameAndByLocation() {
        // Shown as "city, area, country" by AddCityActivity.
        val paris = listOf(listOf("pl-paris-fr", "Paris", "Île-de-France", "France"))
        val shown = { cities: List<City>? -> cities!!.map { listOf(it.key, it.localizedName, it.administrativeArea.localizedName, it.country.localizedName) } }
        assertEquals(paris, shown(await<List<City>> { searchByName("", "par", it, {}) }))
        assertEquals(paris, shown(await<List<City>> { loader.searchCity("Paris", it, {}) }))
        assertEquals(emptyList<City>(), await<List<City>> { loader.searchCity("Atlantis", it, {}) })

        val london = await<City> { searchByLatLon("", "51.51,-0.13", it, {}) }!!
        assertEquals(listOf("pl-london-gb", "London"), listOf(london.key, london.localizedName))
        assertEquals(GeoPosition(51.5074f, -0.1278f), london.geoPosition)
        assertEquals(london, await<City> { loader.searchCityByLocation(51.51f, -0.13f, it, {}) })
        assertNull(await<City> { loader.searchCityByLocation(0f, -150f, it, {}) })
    }

    @Test
    fun photoSearchesNameImagesOnTheServer() {
        val city = City("pl-tokyo-jp", "Tokyo", Country("", "Japan"), AdministrativeArea("Tokyo"))
        val base = System.getProperty("forecast.server")
        assertTrue(await<Photo> { findFlickrPhotoByLocation(city, it, {}) }!!.urlPhoto.startsWith("$base/65535/pl-tokyo-jp-"))
        assertTrue(await<UnSplashPhoto> { findSplashPhotoByLocation(city, null, it, {}) }!!.urls.small.startsWith("$base/"))
        assertNull(await<Photo> { findFlickrPhotoByLocation(city.copy(administrativeArea = AdministrativeArea("Atlantis")), it, {}) })
    }
}
