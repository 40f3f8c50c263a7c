/*
 * Parcelable holder for temperature ranges over the past 6, 12 and 24 hours, filled by Gson from
 * the matching JSON keys. Each range writes itself through its own writeToParcel, so the three
 * ranges sit back to back in the parcel with no separator.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Temperature ranges over the past 6, 12 and 24 hours
 */
data class TemperatureSummary(
        @SerializedName("Past6HourRange") var past6HourRange: CommonValueRange,
        @SerializedName("Past12HourRange") var past12HourRange: CommonValueRange,
        @SerializedName("Past24HourRange") var past24HourRange: CommonValueRange) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        past6HourRange.writeToParcel(parcel, 0)
        past12HourRange.writeToParcel(parcel, 0)
        past24HourRange.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<TemperatureSummary> {
        override fun createFromParcel(parcel: Parcel): TemperatureSummary {
            // Reads the ranges in the order they were written: 6, then 12, then 24 hours. Each
            // CommonValueRange CREATOR must consume exactly what its writeToParcel produced.
            return TemperatureSummary(CommonValueRange.CREATOR.createFromParcel(parcel) ,
                    CommonValueRange.CREATOR.createFromParcel(parcel), CommonValueRange.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TemperatureSummary?> {
            return arrayOfNulls(size)
        }
    }

}
