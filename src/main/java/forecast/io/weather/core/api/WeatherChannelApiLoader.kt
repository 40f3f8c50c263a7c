/*
 * Fetches place search results and weather observations and forecasts from remote JSON APIs and
 * maps them into the app's City and forecast model objects. Each weather load has a blocking form
 * that runs the call with execute() and parses the body, plus a callback form that wraps it in an
 * RxJava Observable. That Observable subscribes on a new thread and delivers on the Android main
 * thread, returning a Subscription the caller can unsubscribe. The blocking weather methods catch
 * every exception and return null or an empty list, so their callback forms report failure through
 * onNext rather than onError. Values arrive in imperial units and some are paired with metric
 * figures computed here.
 */
package forecast.io.weather.core.api

import android.util.Log

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.CommonValue
import forecast.io.weather.core.CommonValueRange
import forecast.io.weather.core.Country
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.Direction
import forecast.io.weather.core.Forecast
import forecast.io.weather.core.HWind
import forecast.io.weather.core.HourForecast
import forecast.io.weather.core.Moon
import forecast.io.weather.core.PrecipitationSummary
import forecast.io.weather.core.PressureTendency
import forecast.io.weather.core.Sun
import forecast.io.weather.core.UnitSystem
import forecast.io.weather.core.Wind
import forecast.io.weather.core.searchByLatLon
import forecast.io.weather.ext.FToC
import forecast.io.weather.utils.configLanguage

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Loader backed by the place autocomplete API and the weather API clients; it holds no state of
 * its own, so the one shared instance from getInstance can serve all callers.
 */
class WeatherChannelApiLoader : Loader {

    companion object {
        private lateinit var instance: WeatherChannelApiLoader
        /**
         * The first call creates the shared instance and every later call returns that same
         * object.
         */
        fun getInstance(): WeatherChannelApiLoader {
            if (!::instance.isInitialized) {
                instance = WeatherChannelApiLoader()
            }
            return instance
        }
    }

    /**
     * Runs the autocomplete request off the main thread and emits one list of cities, then
     * completes; a null body fails at json!! and, like any parse error, reaches onError. An empty
     * predictions array yields an empty list.
     */
    override fun searchCity(name: String, onNext: (cities: List<City>) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return Observable.create<List<City>> { subscriber ->
            try {
                val call = GooglePlaceApi.getInstance().autocomplete(name, configLanguage)
                val json = call.execute().body()
                val results = json!!.getAsJsonArray("predictions")
                val cityList = ArrayList<City>()
                // One city per prediction: its main text, the middle terms as the area, the last as the country.
                for (i in 0 until results.size()) {
                    val prediction = results[i].asJsonObject
                    // For terms ["Springfield", "Illinois", "USA"], the area becomes "Illinois"
                    // and the country "USA"; with two terms the area is an empty string, and with
                    // no terms last() throws, which ends in onError.
                    val terms = prediction.getAsJsonArray("terms").map { it.asJsonObject["value"].asString }
                    // The place_id string becomes the city's identifier, and the display name
                    // comes from structured_formatting.main_text rather than the first term.
                    cityList.add(City(prediction["place_id"].asString,
                            prediction.getAsJsonObject("structured_formatting")["main_text"].asString,
                            Country("", terms.last()), AdministrativeArea(terms.drop(1).dropLast(1).joinToString(", "))))
                }
                // Exactly one list is emitted before completion, so onNext runs once per
                // successful search.
                subscriber.onNext(cityList)
                subscriber.onCompleted()
            } catch (ex: Exception) {
                ex.printStackTrace()
                subscriber.onError(ex)
            }
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onNext.invoke(it)
        }, {
            onError.invoke(it)
        })
    }

    override fun searchCityByLocation(lat: Float, lng: Float, onNext: (city: City) -> Unit, onError: (Throwable) -> Unit): Subscription {
        // The Places nearby search finds the city, as searchByLatLon does.
        return searchByLatLon(GooglePlaceApi.API_KEY, "$lat,$lng", onNext, onError)
    }

    /**
     * Blocks on the network call, so it is meant for a background thread, as loadCurrentWeather
     * uses it; a null body, a missing field or a type mismatch is caught and the result is null.
     */
    override fun loadCurrentWeatherSync(lat: Float, lng: Float): CurrentForecast? {
        return try {
            val weatherRes = WeatherChannelApi.getInstance().currentWeather("$lat,$lng", configLanguage)
                    .execute()
                    .body()
            // All current readings sit under the "v3-wx-observations-current" object of the
            // response.
            val totalObject = weatherRes!!["v3-wx-observations-current"].asJsonObject

            // The first UnitSystem holds the FToC result of the integer Fahrenheit reading and the
            // second keeps the Fahrenheit value as a float.
            val temp = CommonValue(UnitSystem(
                    totalObject["temperature"].asInt.FToC(), "", 0),
                    UnitSystem(totalObject["temperature"].asInt.toFloat(), "", 0))

            // The feels-like value is truncated before conversion, so 71.6 is converted as 71
            // while the imperial side keeps 71.6; the same object fills the next two constructor
            // slots.
            val feelsLike = CommonValue(UnitSystem(
                    totalObject["temperatureFeelsLike"].asFloat.toInt().FToC(), "", 0),
                    UnitSystem(totalObject["temperatureFeelsLike"].asFloat, "", 0))

            // Arguments are positional and must follow the CurrentForecast constructor order.
            // Speed and visibility are multiplied by 1.60934 (10 mph gives 16.0934 km/h),
            // precipitation by 25.4 (0.1 in gives 2.54 mm), pressure stays in inches on both
            // sides, and the final flag is true unless dayOrNight is "N".
            CurrentForecast(
                    totalObject["validTimeLocal"].asString,
                    totalObject["validTimeUtc"].asLong,
                    totalObject["wxPhraseLong"].asString,
                    totalObject["iconCode"].asInt,
                    false,
                    temp,
                    feelsLike,
                    feelsLike,
                    totalObject["relativeHumidity"].asInt,
                    CommonValue(
                            UnitSystem(totalObject["temperatureDewPoint"].asInt.FToC(), "", 0),
                            UnitSystem(totalObject["temperatureDewPoint"].asInt.toFloat(), "", 0)
                    ),
                    Wind(
                            Direction(
                                    totalObject["windDirection"].asInt,
                                    totalObject["windDirectionCardinal"].asString,
                                    ""
                            ),
                            CommonValue(
                                    UnitSystem(totalObject["windSpeed"].asFloat * 1.60934f, "km/h", 0),
                                    UnitSystem(totalObject["windSpeed"].asFloat, "mph", 0)
                            )
                    ),
                    totalObject["uvIndex"].asInt,
                    totalObject["uvDescription"].asString,
                    CommonValue(
                            UnitSystem(totalObject["visibility"].asFloat * 1.60934f, "km", 0),
                            UnitSystem(totalObject["visibility"].asFloat, "mi", 0)
                    ),
                    CommonValue(
                            UnitSystem(totalObject["pressureAltimeter"].asFloat, "in", 0),
                            UnitSystem(totalObject["pressureAltimeter"].asFloat, "in", 1)
                    ),
                    PressureTendency(
                            totalObject["pressureTendencyTrend"].asString,
                            totalObject["pressureTendencyCode"].asString
                    ),
                    CommonValue(
                            UnitSystem(totalObject["precip1Hour"].asFloat * 25.4f, "mm", 0),
                            UnitSystem(totalObject["precip1Hour"].asFloat, "in", 1)
                    ),
                    PrecipitationSummary(
                            CommonValue(
                                    UnitSystem(totalObject["precip24Hour"].asFloat * 25.4f, "mm", 0),
                                    UnitSystem(totalObject["precip24Hour"].asFloat, "in", 1)
                            )
                    ),
                    totalObject["dayOrNight"].asString != "N",

                    )
        } catch (ex: Exception) {
            // Swallowing the error here means callers receive null, never an exception.
            ex.printStackTrace()
            null
        }
    }

    /**
     * Since loadCurrentWeatherSync catches its own errors, a failed load arrives at onNext as
     * null; onError only sees errors thrown outside that method.
     */
    override fun loadCurrentWeather(lat: Float, lon: Float, onNext: (forecast: CurrentForecast?) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return Observable.create<CurrentForecast?> { subscriber ->
            val forecast = loadCurrentWeatherSync(lat, lon)
            subscriber.onNext(forecast)
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onNext.invoke(it)
        }, {
            onError.invoke(it)
        })
    }

    /**
     * The daily response holds parallel arrays indexed by day i, while the daypart[0] arrays hold
     * two entries per day: day at 2i and night at 2i + 1, so i = 3 reads index 6 for day and 7 for
     * night. Any missing or null value that is read, or an index past an array's end, aborts the
     * whole method with an empty list.
     */
    override fun loadWeatherDays(lat: Float, lng: Float): List<DayForecast> {
        try {
            Log.d("testicongeocode", "$lat,$lng")
            val weatherRes = WeatherChannelApi.getInstance().weatherDaily("$lat,$lng", configLanguage)
                    .execute()
                    .body()
            val totalObject = weatherRes!!["v3-wx-forecast-daily-15day"].asJsonObject
            val result = ArrayList<DayForecast>()
            // The day count comes from the dayOfWeek array; every other per-day array is read at
            // the same index, and the daypart arrays must hold twice as many entries.
            for (i in 0 until totalObject["dayOfWeek"].asJsonArray.size()) {
                // The day part is missing (null) once the day is over
                val detailForecast = if (totalObject["daypart"].asJsonArray[0].asJsonObject["dayOrNight"].asJsonArray[i * 2].isJsonNull) {
                    // A null day part is kept as null here and replaced by the night forecast when
                    // the DayForecast is built.
                    null
                } else {
                    // Positional Forecast fields: icon code, an empty string, short and long
                    // phrases, precipitation chance, thunder index, three zeros, wind in mph, 0.0f
                    // and cloud cover. If dayOrNight is present but another field at 2i is null,
                    // the conversion throws and the whole list is lost.
                    Forecast(
                            totalObject["daypart"].asJsonArray[0].asJsonObject["iconCode"].asJsonArray[i * 2].asInt,
                            "",
                            totalObject["daypart"].asJsonArray[0].asJsonObject["wxPhraseShort"].asJsonArray[i * 2].asString,
                            totalObject["daypart"].asJsonArray[0].asJsonObject["wxPhraseLong"].asJsonArray[i * 2].asString,
                            totalObject["daypart"].asJsonArray[0].asJsonObject["precipChance"].asJsonArray[i * 2].asInt,
                            totalObject["daypart"].asJsonArray[0].asJsonObject["thunderIndex"].asJsonArray[i * 2].asInt,
                            0, 0,
                            0, HWind(
                            Direction(
                                    totalObject["daypart"].asJsonArray[0].asJsonObject["windDirection"].asJsonArray[i * 2].asInt,
                                    totalObject["daypart"].asJsonArray[0].asJsonObject["windDirectionCardinal"].asJsonArray[i * 2].asString,
                                    ""
                            ),
                            UnitSystem(
                                    totalObject["daypart"].asJsonArray[0].asJsonObject["windSpeed"].asJsonArray[i * 2].asFloat,
                                    "mph", 0
                            )
                    ), 0.0f,
                            totalObject["daypart"].asJsonArray[0].asJsonObject["cloudCover"].asJsonArray[i * 2].asInt
                    )
                }
                // The night part has no null check, so every night entry must be present for the
                // method to succeed.
                val nightForecast = Forecast(
                        totalObject["daypart"].asJsonArray[0].asJsonObject["iconCode"].asJsonArray[1 + i * 2].asInt,
                        "",
                        totalObject["daypart"].asJsonArray[0].asJsonObject["wxPhraseShort"].asJsonArray[1 + i * 2].asString,
                        totalObject["daypart"].asJsonArray[0].asJsonObject["wxPhraseLong"].asJsonArray[1 + i * 2].asString,
                        totalObject["daypart"].asJsonArray[0].asJsonObject["precipChance"].asJsonArray[1 + i * 2].asInt,
                        totalObject["daypart"].asJsonArray[0].asJsonObject["thunderIndex"].asJsonArray[1 + i * 2].asInt,
                        0, 0, 0,
                        HWind(
                                Direction(
                                        totalObject["daypart"].asJsonArray[0].asJsonObject["windDirection"].asJsonArray[1 + i * 2].asInt,
                                        totalObject["daypart"].asJsonArray[0].asJsonObject["windDirectionCardinal"].asJsonArray[1 + i * 2].asString,
                                        ""
                                ),
                                UnitSystem(
                                        totalObject["daypart"].asJsonArray[0].asJsonObject["windSpeed"].asJsonArray[1 + i * 2].asFloat,
                                        "mph", 0
                                )
                        ), 0.0f,
                        totalObject["daypart"].asJsonArray[0].asJsonObject["cloudCover"].asJsonArray[1 + i * 2].asInt

                )
                // Moonrise and moonset UTC times go through getValueFromJson, so a null becomes
                // "0" and then 0L instead of throwing. The three temperature ranges are built
                // identically in Fahrenheit, and the day slot falls back to nightForecast when
                // detailForecast is null.
                result.add(
                        DayForecast(
                                totalObject["validTimeLocal"].asJsonArray[i].asString,
                                totalObject["validTimeUtc"].asJsonArray[i].asLong,
                                Sun(
                                        totalObject["sunriseTimeLocal"].asJsonArray[i].asString,
                                        totalObject["sunriseTimeUtc"].asJsonArray[i].asLong,
                                        totalObject["sunsetTimeLocal"].asJsonArray[i].asString,
                                        totalObject["sunsetTimeUtc"].asJsonArray[i].asLong
                                ),
                                Moon(
                                        totalObject["moonriseTimeLocal"].asJsonArray[i].asString,
                                        getValueFromJson(totalObject["moonriseTimeUtc"].asJsonArray[i], "0")
                                                .toLong(),
                                        totalObject["moonsetTimeLocal"].asJsonArray[i].asString,
                                        getValueFromJson(totalObject["moonsetTimeUtc"].asJsonArray[i], "0")
                                                .toLong(),
                                        totalObject["moonPhase"].asJsonArray[i].asString,
                                        totalObject["moonPhaseDay"].asJsonArray[i].asInt
                                ),
                                CommonValueRange(
                                        UnitSystem(
                                                if (totalObject["temperatureMin"].asJsonArray[i].isJsonNull) {
                                                    // With no minimum, the maximum fills both ends, so a
                                                    // null min and a max of 75 give the range 75 to 75;
                                                    // if both are null, asFloat throws and the method
                                                    // returns an empty list.
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        ),
                                        UnitSystem(
                                                if (totalObject["temperatureMax"].asJsonArray[i].isJsonNull) {
                                                    // Mirror of the fallback above: a missing maximum
                                                    // takes the minimum's value.
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        )
                                ),
                                CommonValueRange(
                                        UnitSystem(
                                                if (totalObject["temperatureMin"].asJsonArray[i].isJsonNull) {
                                                    // Same min and max fallback as the first range,
                                                    // repeated for the second.
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        ),
                                        UnitSystem(
                                                if (totalObject["temperatureMax"].asJsonArray[i].isJsonNull) {
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        )
                                ),
                                CommonValueRange(
                                        UnitSystem(
                                                if (totalObject["temperatureMin"].asJsonArray[i].isJsonNull) {
                                                    // Same min and max fallback again for the third
                                                    // range, all labelled "F" with no conversion.
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        ),
                                        UnitSystem(
                                                if (totalObject["temperatureMax"].asJsonArray[i].isJsonNull) {
                                                    totalObject["temperatureMin"].asJsonArray[i].asFloat
                                                } else {
                                                    totalObject["temperatureMax"].asJsonArray[i].asFloat
                                                }, "F", 0
                                        )
                                ),
                                0.0f,
                                detailForecast ?: nightForecast,
                                nightForecast,
                                totalObject["narrative"].asJsonArray[i].asString
                        )
                )
            }
            // Days come out in the order of the response arrays.
            return result
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Returning an empty list makes a failed request indistinguishable from a response
            // with no days.
            return emptyList()
        }
    }

    /**
     * Emits the result of the blocking loadWeatherDays once and completes; because that method
     * catches its own errors, a failure shows up as an empty list in onNext.
     */
    override fun loadWeatherDays(lat: Float, lon: Float, onNext: (forecasts: List<DayForecast>) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return Observable.create<List<DayForecast>> { subscriber ->
            subscriber.onNext(
                    loadWeatherDays(lat, lon)
            )
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onNext.invoke(it)
        }, {
            onError.invoke(it)
        })
    }

    /**
     * The hourly response holds parallel arrays indexed by hour, and the hour count comes from
     * validTimeUtc. Both temperature slots receive the same Fahrenheit value, taken as an integer
     * and widened to float, and wind speed stays in mph.
     */
    override fun loadWeatherHours(lat: Float, lng: Float): List<HourForecast> {
        try {
            val weatherRes = WeatherChannelApi.getInstance().weatherHourly("$lat,$lng", configLanguage)
                    .execute()
                    .body()
            val totalObject = weatherRes!!["v3-wx-forecast-hourly-10day"].asJsonObject
            val result = ArrayList<HourForecast>()
            // Each other array is read at index i, so a shorter array throws and the whole result
            // becomes an empty list.
            for (i in 0 until totalObject["validTimeUtc"].asJsonArray.size()) {
                result.add(
                        HourForecast(
                                totalObject["validTimeLocal"].asJsonArray[i].asString,
                                totalObject["validTimeUtc"].asJsonArray[i].asLong,
                                totalObject["iconCode"].asJsonArray[i].asInt,
                                "",
                                UnitSystem(
                                        totalObject["temperature"].asJsonArray[i].asInt.toFloat(),
                                        "F", 1
                                ),
                                UnitSystem(
                                        totalObject["temperature"].asJsonArray[i].asInt.toFloat(),
                                        "F", 1
                                ),
                                HWind(
                                        Direction(
                                                totalObject["windDirection"].asJsonArray[i].asInt,
                                                totalObject["windDirectionCardinal"].asJsonArray[i].asString,
                                                ""
                                        ),
                                        UnitSystem(
                                                totalObject["windSpeed"].asJsonArray[i].asFloat,
                                                "mph", 0
                                        )
                                ),
                                totalObject["precipChance"].asJsonArray[i].asInt,
                                totalObject["cloudCover"].asJsonArray[i].asInt,
                                totalObject["wxPhraseLong"].asJsonArray[i].asString
                        )
                )
            }
            // Hours keep the order of the response arrays.
            return result
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure, including a null body at weatherRes!!, yields an empty list rather than
            // an exception.
            return emptyList()
        }
    }

    /**
     * Callback form of loadWeatherHours: it runs the blocking load on a new thread, emits the list
     * once on the main thread and completes.
     */
    override fun loadWeatherHours(
            lat: Float,
            lng: Float,
            onNext: (forecasts: List<HourForecast>) -> Unit,
            onError: (Throwable) -> Unit
    ): Subscription {
        return Observable.create<List<HourForecast>> { subscriber ->
            subscriber.onNext(
                    loadWeatherHours(lat, lng)
            )
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onNext.invoke(it)
        }, {
            onError.invoke(it)
        })
    }

    /**
     * Gson represents null array entries as JsonNull, so this returns def for those; any other
     * element is read with asString, so a number 1234 becomes "1234".
     */
    private fun getValueFromJson(element: JsonElement, def: String): String {
        return if (element.isJsonNull) {
            def
        } else {
            element.asString
        }
    }

    /**
     * Unlike the weather loads, this passes the raw JSON body through unparsed, and exceptions
     * from the request reach onError instead of being swallowed.
     */
    override fun loadAqi(
            lat: Float,
            lng: Float,
            onNext: (aqi: JsonObject?) -> Unit,
            onError: (Throwable) -> Unit
    ): Subscription {
        return Observable.create<JsonObject?> { subscriber ->
            try {
                val response = WeatherChannelApi.getInstance().aiqFeed("$lat,$lng", configLanguage)
                        .execute()
                // Whatever body() returns, including null, is emitted unchanged, so onNext must
                // accept a null object.
                subscriber.onNext(response.body())
                subscriber.onCompleted()
            } catch (ex: Exception) {
                // A failed request ends with onError.
                ex.printStackTrace()
                subscriber.onError(ex)
            }
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            onNext.invoke(it)
        }, {
            onError.invoke(it)
        })
    }
}
