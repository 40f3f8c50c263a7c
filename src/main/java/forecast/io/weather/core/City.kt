/*
 * Models a city with its key, localized name, country, administrative area, optional position and
 * current-city flag. Gson maps it from JSON, and it is passed between components as a Parcel.
 * Country and AdministrativeArea write their fields inline, so the reader must call their creators
 * at exactly the same point in the stream.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class City(@SerializedName("Key") var key: String, @SerializedName("LocalizedName") var localizedName: String, @SerializedName("Country") var country: Country, @SerializedName("AdministrativeArea") var administrativeArea: AdministrativeArea,var geoPosition: GeoPosition? = null, var isCurrentCity: Boolean = false): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        forecast.io.weather.core.Country.createFromParcel(parcel),
        forecast.io.weather.core.AdministrativeArea.createFromParcel(parcel),
        if(parcel.readInt() != 0) parcelableCreator<GeoPosition>().createFromParcel(parcel) else null,
        parcel.readInt() !=0)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(localizedName)
        country.writeToParcel(parcel,0)
        administrativeArea.writeToParcel(parcel,0)
        // Presence flag, then the position if there is one
        geoPosition?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        } ?: parcel.writeInt(0)
        // The flag is stored as 1 or 0. The reader treats any non-zero value as true.
        parcel.writeInt(if(isCurrentCity) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }

}
