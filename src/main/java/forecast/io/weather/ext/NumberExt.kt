package forecast.io.weather.ext

import forecast.io.weather.view.activity.UnitTemperature

/**
 * Converts a Fahrenheit temperature to Celsius: 50 gives 10.0.
 */
fun Int.FToC(): Float = (this - 32) * 5f / 9f

/**
 * A Fahrenheit temperature in the given unit: 50 gives 10.0 in C and stays 50.0 in F.
 */
fun Float.inUnit(unit: UnitTemperature): Float = if (unit == UnitTemperature.C) (this - 32) * 5f / 9f else this
