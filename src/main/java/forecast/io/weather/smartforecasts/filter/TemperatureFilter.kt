package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast
import forecast.io.weather.ext.inUnit
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.view.activity.UnitTemperature

class TemperatureFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int,
    private val unit: UnitTemperature = UnitTemperature.F
) : FilterDayForecast {
    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // The day's whole temperature range, in Fahrenheit, must fit inside the bounds, which are
        // in unit. With min 10 and max 30, a 12..28 day matches but a 12..31 day does not.
        return forecast.temperature.minimum.value.inUnit(unit) >= min && forecast.temperature.maximum.value.inUnit(unit) <= max
    }

    override fun getUnit(context: Context): String {
        // The degree sign is followed by the enum name returned by getUnitTempt.
        return "°" + getUnitTempt(context).name
    }
}
