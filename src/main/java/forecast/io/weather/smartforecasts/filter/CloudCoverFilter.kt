/*
 * A condition on the day's cloud cover that passes when the value lies within the min and max
 * bounds.
 */
package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast

class CloudCoverFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int
) : FilterDayForecast {
    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // Both bounds are inclusive: with 20..60, cover values 20 and 60 both match and 61 does
        // not.
        return min <= forecast.day.cloudCover && max >= forecast.day.cloudCover
    }

    override fun getUnit(context: Context): String {
        return "%%"
    }
}
