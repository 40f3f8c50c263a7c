package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * This class represent a photo with all the relevant "User", "Exif", "Location", "Links", "Urls" data.
 * @property id "Photo"'s id
 * @property created_at When "Photo" has been created
 * @property updated_at When "Photo" last been updated
 * @property width "Width" of a given "Photo"
 * @property height "height" of a given "Photo"
 * @property color The "Photo"'s color
 * @property description Description for a given "Photo"
 * @property urls An instance of "Urls" class
 * @property links An instance of "Links" class
 * @property sponsored Whether a photo is sponsored
 * @property sponsored_by Who sponsored the photo
 * @property sponsored_impressions_id Id of the sponsored impressions
 * @property likes How many likes the "Photo" received
 * @property liked_by_user Whether the "Photo" was liked by the user
 * @property slug Human readable identifier
 * @property user An instance of "User" class
 * @property exif An instance of "Exif" class
 * @property location An instance of "Location" class
 * @property views How many views did the "Photo" received
 * @property downloads How many times the "Photo" was downloaded
 */
class UnSplashPhoto(
        var id: String,
        var created_at: String,
        var updated_at: String,
        var width: Float,
        var height: Float,
        var color: String,
        var description: String,
        var urls: Urls,
        var links : Links,
        var sponsored: Boolean,
        var sponsored_by: String,
        var sponsored_impressions_id: String,
        var likes: Float,
        var liked_by_user : Boolean,
        var slug: String,
        var user: User,
        var exif:Exif,
        var location : Location,
        var views : Float,
        var downloads: Float) :Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel layout. createFromParcel reads each value by position in this exact
     * sequence, including the nested Urls, Links, User, Exif and Location blocks, which have no
     * length prefix.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeString(color)
        parcel.writeString(description)
        urls.writeToParcel(parcel,0)
        links.writeToParcel(parcel,0)
        // The flag is stored as an int, 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (sponsored)1 else 0)
        parcel.writeString(sponsored_by)
        parcel.writeString(sponsored_impressions_id)
        parcel.writeFloat(likes)
        parcel.writeInt(if (liked_by_user) 1 else 0)
        parcel.writeString(slug)
        // Nested objects write straight into this parcel with flags 0, so their own field order is
        // part of this layout.
        user.writeToParcel(parcel, 0)
        exif.writeToParcel(parcel, 0)
        location.writeToParcel(parcel,0)
        parcel.writeFloat(views)
        parcel.writeFloat(downloads)
    }

    companion object CREATOR : Parcelable.Creator<UnSplashPhoto> {
        override fun createFromParcel(parcel: Parcel): UnSplashPhoto {
            // Each read matches writeToParcel one for one. Adding or moving a field needs the same
            // change in both places, or all later values shift.
            return UnSplashPhoto(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readFloat(), parcel.readFloat(), parcel.readString()!!, parcel.readString()!!,
                    Urls.CREATOR.createFromParcel(parcel), Links.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0, parcel.readString()!!, parcel.readString()!!,parcel.readFloat(),
                    parcel.readInt() != 0, parcel.readString()!!, User.CREATOR.createFromParcel(parcel),
                    forecast.io.weather.core.Exif.CREATOR.createFromParcel(parcel),
                    forecast.io.weather.core.Location.CREATOR.createFromParcel(parcel),
                    parcel.readFloat(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<UnSplashPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
