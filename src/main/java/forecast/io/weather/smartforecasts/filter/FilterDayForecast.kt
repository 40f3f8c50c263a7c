/*
 * The contract for one smart forecast condition: a match test over day, hour and AQI data, and a
 * unit suffix for display.
 */
package forecast.io.weather.smartforecasts.filter

import android.content.Context

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast

interface FilterDayForecast {
    fun matchCondition(forecast:DayForecast, hourForecast: HourForecast, aqi: Aqi):Boolean
    fun getUnit(context: Context): String
}
