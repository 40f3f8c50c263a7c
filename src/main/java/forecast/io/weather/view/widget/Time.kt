package forecast.io.weather.view.widget

/**
 * A time of day on the 24-hour clock, as stored for the morning and afternoon notifications.
 */
data class Time(var hour: Int, var minute: Int)
