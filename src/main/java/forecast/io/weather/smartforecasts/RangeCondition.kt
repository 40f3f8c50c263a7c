/*
 * Holds one condition of a smart forecast as acceptable and outer integer bounds and turns it into
 * the matching FilterDayForecast. It is Parcelable so it can travel inside SmartForecast, and
 * writeToParcel and Creator must agree on field order.
 */
package forecast.io.weather.smartforecasts

import android.os.Parcel
import android.os.Parcelable
import forecast.io.weather.smartforecasts.filter.AqiFilter
import forecast.io.weather.smartforecasts.filter.CloudCoverFilter
import forecast.io.weather.smartforecasts.filter.FilterDayForecast
import forecast.io.weather.smartforecasts.filter.PrecipitationFilter
import forecast.io.weather.smartforecasts.filter.RealFeelFilter
import forecast.io.weather.smartforecasts.filter.TemperatureFilter
import forecast.io.weather.smartforecasts.filter.WindSpeedFilter
import forecast.io.weather.view.activity.UnitTemperature

/**
 * min and max are parcelled with the rest, but getFilter uses only the acceptable bounds, which
 * temperatures take in the given unit.
 */
data class RangeCondition(var conditionType: ConditionType, var minAcceptable: Int, var maxAcceptable: Int, var min: Int, var max: Int) : Parcelable {

    /**
     * Only the real-feel and temperature filters get the unit, which defaults to Fahrenheit, while
     * the others take just the bounds. Any ConditionType not matched above falls through to
     * TemperatureFilter.
     */
    fun getFilter(unit: UnitTemperature = UnitTemperature.F): FilterDayForecast {
        return when (conditionType) {
            ConditionType.AQI -> AqiFilter(minAcceptable, maxAcceptable)
            ConditionType.CLOUDCOVER -> CloudCoverFilter(minAcceptable, maxAcceptable)
            ConditionType.PRECIPITATION -> PrecipitationFilter(minAcceptable, maxAcceptable)
            ConditionType.REALFEEL -> RealFeelFilter(minAcceptable, maxAcceptable, unit)
            ConditionType.WINDSPEED -> WindSpeedFilter(minAcceptable, maxAcceptable)
            else -> TemperatureFilter(minAcceptable, maxAcceptable, unit)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum is written by name and restored with valueOf, so renaming a constant makes
        // parcels written under the old name fail with IllegalArgumentException.
        dest.writeString(conditionType.name)
        dest.writeInt(minAcceptable)
        dest.writeInt(maxAcceptable)
        dest.writeInt(min)
        dest.writeInt(max)
    }

    class Creator : Parcelable.Creator<RangeCondition> {
        override fun createFromParcel(parcel: Parcel): RangeCondition {
            // Fields are read in the order writeToParcel wrote them: name, minAcceptable,
            // maxAcceptable, min, max.
            return RangeCondition(
                    conditionType = ConditionType.valueOf(parcel.readString()!!),
                    minAcceptable = parcel.readInt(),
                    maxAcceptable = parcel.readInt(),
                    min = parcel.readInt(),
                    max = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RangeCondition?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR = Creator()
    }
}
