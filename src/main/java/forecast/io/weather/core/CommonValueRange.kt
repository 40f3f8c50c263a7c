/*
 * Describes a value range as a minimum and a maximum UnitSystem. Gson reads them from the Minimum
 * and Maximum keys, and they are parcelled one after the other.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommonValueRange (@SerializedName("Minimum") var minimum: UnitSystem, @SerializedName("Maximum") var maximum: UnitSystem):Parcelable{
    constructor(parcel: Parcel) : this(
        UnitSystem.createFromParcel(parcel),
        UnitSystem.createFromParcel(parcel)
    )

    /**
     * Minimum is written before maximum because the Parcel constructor reads the first UnitSystem
     * as the minimum.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        minimum.writeToParcel(parcel,0)
        maximum.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonValueRange> {
        override fun createFromParcel(parcel: Parcel): CommonValueRange {
            return CommonValueRange(parcel)
        }

        override fun newArray(size: Int): Array<CommonValueRange?> {
            return arrayOfNulls(size)
        }
    }
}
