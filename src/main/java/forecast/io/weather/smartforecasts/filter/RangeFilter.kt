/*
 * An abstract base that holds serialized min and max bounds and adds no behavior.
 */
package forecast.io.weather.smartforecasts.filter

import com.google.gson.annotations.SerializedName

abstract class RangeFilter(
    @SerializedName("min") private val min: Int,
    @SerializedName("max") private val max: Int
) : FilterDayForecast {}
