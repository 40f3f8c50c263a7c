/*
 * Defines what a forecast back end must supply: current, daily and hourly weather, city search and
 * air quality, all looked up by latitude and longitude. Each forecast kind comes in two forms. The
 * blocking form returns its result directly. The callback form returns an RxJava Subscription that
 * the caller can unsubscribe from to stop delivery.
 */
package forecast.io.weather.core.api

import com.google.gson.JsonObject
import forecast.io.weather.core.City
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast
import rx.Subscription

interface Loader {
    /**
     * Can return null, matching the nullable value that the callback form passes to onNext.
     */
    fun loadCurrentWeatherSync(lat: Float, lng: Float): CurrentForecast?
    fun loadCurrentWeather(lat: Float, lon: Float, onNext: (CurrentForecast?) -> Unit, onError: (Throwable) -> Unit): Subscription

    fun loadWeatherDays(lat: Float, lng: Float): List<DayForecast>
    fun loadWeatherDays(lat: Float, lon: Float, onNext: (List<DayForecast>) -> Unit, onError: (Throwable) -> Unit): Subscription

    fun loadWeatherHours(lat: Float, lng: Float): List<HourForecast>
    fun loadWeatherHours(lat: Float, lon: Float, onNext: (List<HourForecast>) -> Unit, onError: (Throwable) -> Unit): Subscription

    fun searchCity(name: String, onNext: (List<City>) -> Unit, onError: (Throwable) -> Unit): Subscription
    fun searchCityByLocation(lat: Float, lng: Float, onNext: (City) -> Unit, onError: (Throwable) -> Unit): Subscription

    fun loadAqi(lat: Float, lon: Float, onNext: (JsonObject?) -> Unit, onError: (Throwable) -> Unit): Subscription
}
