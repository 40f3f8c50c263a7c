package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Links of an Unsplash photo
 * @property self API location of the photo
 * @property html Page of the photo on the Unsplash site
 * @property download Download link of the photo
 * @property download_location API endpoint to call when the photo is downloaded
 */
data class Links(
    var self: String,
    var html: String,
    var download: String,
    var download_location: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings are written in declaration order; createFromParcel reads them back in the same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(self)
        parcel.writeString(html)
        parcel.writeString(download)
        parcel.writeString(download_location)
    }

    companion object CREATOR : Parcelable.Creator<Links> {
        override fun createFromParcel(source: Parcel): Links = Links(
            self = source.readString()!!,
            html = source.readString()!!,
            download = source.readString()!!,
            download_location = source.readString()!!
        )

        override fun newArray(size: Int): Array<Links?> {
            return arrayOfNulls(size)
        }
    }
}
