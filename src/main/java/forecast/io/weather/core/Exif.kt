/*
 * Carries camera details as five strings and an iso float, and moves them through a Parcel in a
 * fixed order. As a plain class rather than a data class, it has no generated equals, hashCode or
 * copy.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

class Exif(var make: String,
           var model: String,
           var exposure_time: String,
           var aperture: String,
           var focal_length: String,
           var iso: Float):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeString(exposure_time)
        parcel.writeString(aperture)
        parcel.writeString(focal_length)
        // iso goes in last as a float, so createFromParcel must read the five strings before
        // calling readFloat.
        parcel.writeFloat(iso)
    }

    companion object CREATOR : Parcelable.Creator<Exif> {
        override fun createFromParcel(parcel: Parcel): Exif {
            // The five readString calls fill make, model, exposure_time, aperture and focal_length
            // in that order, and each !! throws if a null comes back.
            return Exif( parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readFloat())
        }

        override fun newArray(size: Int): Array<Exif?> {
            return arrayOfNulls(size)
        }
    }
}
