/*
 * Holds a country's ID and localized name as read by Gson, and parcels them as two strings with
 * the ID first.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Country(@SerializedName("ID") var id: String,@SerializedName("LocalizedName") var localizedName:String):Parcelable{
    /**
     * Both strings are forced non-null, so a parcel with a null in either slot throws
     * NullPointerException while reading.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(localizedName)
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
