/*
 * A condition on the daytime wind speed that passes when the value lies within the min and max
 * bounds.
 */
package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast
import forecast.io.weather.utils.getNameUnitWindSpeed

class WindSpeedFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int
) : FilterDayForecast {
    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // The raw speed value is compared as it is, with no unit conversion; with 5..15, speeds 5
        // and 15 match.
        return forecast.day.wind.speed.value >= min && forecast.day.wind.speed.value <= max
    }

    override fun getUnit(context: Context): String {
        // The leading space separates the number from the wind unit name.
        return " " + getNameUnitWindSpeed(context)
    }
}
