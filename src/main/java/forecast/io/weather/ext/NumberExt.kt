package forecast.io.weather.ext

/**
 * Converts a Fahrenheit temperature to Celsius: 50 gives 10.0.
 */
fun Int.FToC(): Float = (this - 32) * 5f / 9f
