package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Sunrise and sunset times
 * @property rise Shows time the sun rise
 * @property epochRise represent time the sun rise as a unix timestamp
 * @property set Shows time the sun set
 * @property epochSet represent time the sun set as a unix timestamp
 */

data class Sun (
        @SerializedName("Rise") var rise: String?,
        @SerializedName("EpochRise") var epochRise: Long,
        @SerializedName("Set") var set: String,
        @SerializedName("EpochSet") var epochSet: Long) : Parcelable {
    /**
     * Strings and longs alternate, so the reader must use the same types in the same order or
     * every later value is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rise)
        parcel.writeLong(epochRise)
        parcel.writeString(set)
        parcel.writeLong(epochSet)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sun> {
        override fun createFromParcel(parcel: Parcel): Sun {
            // Rise is nullable, so a null written for it reads back as null.
            return Sun(parcel.readString(), parcel.readLong(), parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<Sun?> {
            return arrayOfNulls(size)
        }
    }
}
