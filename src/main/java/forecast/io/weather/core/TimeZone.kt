/*
 * Parcelable holder for a time zone's GMT offset, which Gson maps from "GmtOffset". The offset is
 * written to the parcel as one float, and CREATOR reads it back.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Shows the time zone
 * @property gmtOffset Time Zone offset from GMT
 */

data class TimeZone (@SerializedName("GmtOffset") var gmtOffset : Float) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // As a Float, the offset can carry fractions, for example 5.5.
        parcel.writeFloat(gmtOffset)
    }

    companion object CREATOR : Parcelable.Creator<TimeZone> {
        override fun createFromParcel(parcel: Parcel): TimeZone {
            return TimeZone(parcel.readFloat())
        }

        override fun newArray(size: Int): Array<TimeZone?> {
            return arrayOfNulls(size)
        }
    }
}
