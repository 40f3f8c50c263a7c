package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Where an Unsplash photo was taken. Unsplash leaves any of these null when it does not know them.
 * @property name Full place name, e.g. "Montreal, Canada"
 * @property city City of the place
 * @property country Country of the place
 */
data class Location(
    var name: String?,
    var city: String?,
    var country: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(city)
        parcel.writeString(country)
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(source: Parcel): Location = Location(
            name = source.readString(),
            city = source.readString(),
            country = source.readString()
        )

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
