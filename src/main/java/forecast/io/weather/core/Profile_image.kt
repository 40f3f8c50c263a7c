package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Profile image URLs in three sizes
 * @property small is a url for someone profile image
 * @property medium is a url for someone profile image
 * @property large is a url for someone profile image
 */

class Profile_image(
        var small : String,
        var medium : String,
        var large : String
)   : Parcelable {
        /**
         * The three URLs go out small, medium, large, and createFromParcel reads them by position,
         * so reordering one side swaps the sizes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(small)
            parcel.writeString(medium)
            parcel.writeString(large)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up this object by the name CREATOR to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<Profile_image> {
            override fun createFromParcel(parcel: Parcel): Profile_image {
                return Profile_image(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Profile_image?> {
                return arrayOfNulls(size)
            }
        }
}
