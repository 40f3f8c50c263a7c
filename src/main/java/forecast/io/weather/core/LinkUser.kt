package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Links of an Unsplash user
 * @property self API location of the user
 * @property html Profile page of the user on the Unsplash site
 * @property photos API location of the user's photos
 * @property likes API location of the photos the user liked
 * @property portfolio API location of the user's portfolio
 * @property following API location of the users this user follows
 * @property followers API location of the user's followers
 */
data class LinkUser(
    var self: String,
    var html: String,
    var photos: String,
    var likes: String,
    var portfolio: String,
    var following: String,
    var followers: String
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
        parcel.writeString(photos)
        parcel.writeString(likes)
        parcel.writeString(portfolio)
        parcel.writeString(following)
        parcel.writeString(followers)
    }

    companion object CREATOR : Parcelable.Creator<LinkUser> {
        override fun createFromParcel(source: Parcel): LinkUser = LinkUser(
            self = source.readString()!!,
            html = source.readString()!!,
            photos = source.readString()!!,
            likes = source.readString()!!,
            portfolio = source.readString()!!,
            following = source.readString()!!,
            followers = source.readString()!!
        )

        override fun newArray(size: Int): Array<LinkUser?> {
            return arrayOfNulls(size)
        }
    }
}
