/*
 * A condition on the daytime precipitation probability that passes when the value lies within the
 * min and max bounds.
 */
package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast

class PrecipitationFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int
) : FilterDayForecast {
    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // Both bounds are inclusive: with 0..30, a probability of 30 matches and 31 does not.
        return min <= forecast.day.precipitationProbability && max >= forecast.day.precipitationProbability
    }

    override fun getUnit(context: Context): String {
        return "%%"
    }
}
