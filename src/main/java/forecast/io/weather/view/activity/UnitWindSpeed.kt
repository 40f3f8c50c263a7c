/*
 * Declares the five constants kmh, mph, fth, inh and nmh.
 */
package forecast.io.weather.view.activity

enum class UnitWindSpeed {
    kmh, mph, fth, inh, nmh
}
