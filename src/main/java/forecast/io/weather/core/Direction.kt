/*
 * Holds a direction as integer degrees plus a localized label and an English label, mapped by Gson
 * and written to a Parcel field by field.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Direction(@SerializedName("Degrees") var degrees: Int,
                     @SerializedName("Localized") var localized: String,
                     @SerializedName("English") var english: String):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(degrees)
        parcel.writeString(localized)
        parcel.writeString(english)
    }

    companion object CREATOR : Parcelable.Creator<Direction> {
        override fun createFromParcel(parcel: Parcel): Direction {
            // Reads the int and then the two strings in write order; either !! throws
            // NullPointerException if a null string comes back from the parcel.
            return Direction(parcel.readInt(),
                            parcel.readString()!!,
                            parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Direction?> {
            return arrayOfNulls(size)
        }
    }
}
