package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Sunrise and sunset times
 * @property Rise Shows time the sun rise
 * @property EpochRise represent time the sun rise as a unix timestamp
 * @property Set Shows time the sun set
 * @property EpochSet represent time the sun set as a unix timestamp
 */

data class Sun (
        var Rise: String?,
        var EpochRise: Long,
        var Set: String,
        var EpochSet: Long) : Parcelable {
    /**
     * Strings and longs alternate, so the reader must use the same types in the same order or
     * every later value is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Rise)
        parcel.writeLong(EpochRise)
        parcel.writeString(Set)
        parcel.writeLong(EpochSet)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sun> {
        override fun createFromParcel(parcel: Parcel): Sun {
            // Rise is nullable, so a null written for it reads back as null.
            return Sun(parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<Sun?> {
            return arrayOfNulls(size)
        }
    }
}
