/*
 * Carries five address variants of one image and moves them through a Parcel as five strings in a
 * fixed order.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class Urls(
    var raw: String,
    var full: String,
    var regular: String,
    var small: String,
    var thumb: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(raw)
        parcel.writeString(full)
        parcel.writeString(regular)
        parcel.writeString(small)
        parcel.writeString(thumb)
    }

    companion object CREATOR : Parcelable.Creator<Urls> {
        /**
         * Reads follow the write order raw, full, regular, small, thumb. Each !! throws a
         * NullPointerException if the parcel yields null at that slot.
         */
        override fun createFromParcel(source: Parcel): Urls = Urls(
            raw = source.readString()!!,
            full = source.readString()!!,
            regular = source.readString()!!,
            small = source.readString()!!,
            thumb = source.readString()!!
        )

        override fun newArray(size: Int): Array<Urls?> {
            return arrayOfNulls(size)
        }
    }
}
