/*
 * Carries an area's localized name across Android components as a Parcel. writeToParcel writes the
 * single string, and the CREATOR rebuilds the object through the Parcel constructor.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The area a city belongs to. Only its localized name is kept.
 */
data class AdministrativeArea(@SerializedName("LocalizedName") var localizedName: String) : Parcelable {
    /**
     * Reads the one string writeToParcel wrote; a null string in the parcel throws here because of
     * the !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(localizedName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdministrativeArea> {
        override fun createFromParcel(parcel: Parcel): AdministrativeArea {
            return AdministrativeArea(parcel)
        }

        override fun newArray(size: Int): Array<AdministrativeArea?> {
            return arrayOfNulls(size)
        }
    }
}
