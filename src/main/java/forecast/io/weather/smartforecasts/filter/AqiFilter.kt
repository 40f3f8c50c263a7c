/*
 * A smart forecast condition on air quality that checks only the AQI value it is given, ignoring
 * the day and hour forecasts.
 */
package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast

class AqiFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int
) : FilterDayForecast {
    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // With max 50, an AQI of 42 matches and 51 does not.
        return aqi.airQualityIndex <= max
    }

    override fun getUnit(context: Context): String {
        return ""
    }
}
