package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class Country(var ID: String,var LocalizedName:String):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!)
    /**
     * ID is written before LocalizedName, matching the constructor's read order; both are strings,
     * so a swap would go undetected.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ID)
        parcel.writeString(LocalizedName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

}
