package forecast.io.weather.smartforecasts.filter

import android.content.Context

import com.google.gson.annotations.SerializedName

import forecast.io.weather.core.Aqi
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast
import forecast.io.weather.ext.inUnit
import forecast.io.weather.view.activity.UnitTemperature

class RealFeelFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int,
    private val unit: UnitTemperature = UnitTemperature.F
) : FilterDayForecast {


    override fun matchCondition(forecast: DayForecast, hourForecast: HourForecast, aqi: Aqi): Boolean {
        // The day's whole real-feel range, in Fahrenheit, must fit inside the bounds, which are in
        // unit. With 10..30, a 12..28 day matches but an 8..28 day does not.
        return forecast.realFeelTemperature.minimum.value.inUnit(unit) >= min && forecast.realFeelTemperature.maximum.value.inUnit(unit) <= max
    }

    /**
     * A bare degree sign, with no scale letter.
     */
    override fun getUnit(context: Context): String = "°"
}
