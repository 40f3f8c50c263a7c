/*
 * Declares the two constants _12h and _24h.
 */
package forecast.io.weather.view.activity

enum class UnitTypeTime {
    _12h, _24h
}
