/*
 * Lists forecast back ends; each constant overrides getLoader to return the Loader that serves its
 * requests.
 */
package forecast.io.weather.core.api

enum class ApiSource {
    WEATHER_CHANNEL{
        override fun getLoader(): Loader {
            return WeatherChannelApiLoader.getInstance()
        }
    };

    abstract fun getLoader(): Loader
}
