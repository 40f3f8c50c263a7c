package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Temperature ranges over the past 6, 12 and 24 hours
 */
data class TemperatureSummary(
        var Past6HourRange: CommonValueRange,
        var Past12HourRange: CommonValueRange,
        var Past24HourRange: CommonValueRange) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each range writes its fields with no length or marker between them, so reading relies on
     * each CommonValueRange consuming exactly what it wrote.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Past6HourRange.writeToParcel(parcel, 0)
        Past12HourRange.writeToParcel(parcel, 0)
        Past24HourRange.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<TemperatureSummary> {
        override fun createFromParcel(parcel: Parcel): TemperatureSummary {
            // Arguments evaluate left to right, giving the 6, 12, then 24 hour ranges.
            return TemperatureSummary(CommonValueRange.CREATOR.createFromParcel(parcel) ,
                    CommonValueRange.CREATOR.createFromParcel(parcel), CommonValueRange.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TemperatureSummary?> {
            return arrayOfNulls(size)
        }
    }

}
