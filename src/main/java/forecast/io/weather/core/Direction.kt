package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class Direction(var Degrees: Int,
                     var Localized: String,
                     var English: String):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The writes must match the reads: Degrees, then Localized, then English. The two strings
     * share a type, so a mismatch swaps them without failing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Degrees)
        parcel.writeString(Localized)
        parcel.writeString(English)
    }

    companion object CREATOR : Parcelable.Creator<Direction> {
        override fun createFromParcel(parcel: Parcel): Direction {
            return Direction(parcel.readInt(),
                            parcel.readString(),
                            parcel.readString())
        }

        override fun newArray(size: Int): Array<Direction?> {
            return arrayOfNulls(size)
        }
    }
}
