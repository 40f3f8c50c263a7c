package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Moonrise and moonset times and the moon phase
 * @property rise Shows time the moon rise, null when the moon does not rise that day
 * @property epochRise represent time the moon rise as a unix timestamp, 0 when there is none
 * @property set Shows time the moon set, null when the moon does not set that day
 * @property epochSet represent time the moon set as a unix timestamp, 0 when there is none
 * @property phase Name of the moon phase
 * @property age Days since the new moon
 */

data class Moon(
        @SerializedName("Rise") var rise: String?,
        @SerializedName("EpochRise") var epochRise: Long,
        @SerializedName("Set") var set: String?,
        @SerializedName("EpochSet") var epochSet: Long,
        @SerializedName("Phase") var phase: String,
        @SerializedName("Age") var age: Int) : Parcelable {
    /**
     * Must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rise)
        parcel.writeLong(epochRise)
        parcel.writeString(set)
        parcel.writeLong(epochSet)
        parcel.writeString(phase)
        parcel.writeInt(age)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Moon> {
        override fun createFromParcel(parcel: Parcel): Moon {
            return Moon(parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readLong(),
                    parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<Moon?> {
            return arrayOfNulls(size)
        }
    }
}
