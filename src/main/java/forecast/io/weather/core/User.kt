/*
 * Represents a photo author's profile with nested link and profile image objects, and flattens it
 * into a Parcel and back. writeToParcel and createFromParcel work as a pair: ten strings, then the
 * two nested objects, then one more string, three counters and a flag. Both sides must keep
 * exactly this sequence.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

class User(
    var id: String,
    var updated_at: String,
    var username: String,
    var name: String,
    var first_name: String,
    var last_name: String,
    var twitter_username: String,
    var portfolio_url: String,
    var bio: String,
    var location: String,
    var links: LinkUser,
    var profile_image: Profile_image,
    var instagram_username: String,
    var total_collections: Float,
    var total_likes: Float,
    var total_photos: Float,
    var accepted_tos: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(updated_at)
        parcel.writeString(username)
        parcel.writeString(name)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(twitter_username)
        parcel.writeString(portfolio_url)
        parcel.writeString(bio)
        parcel.writeString(location)
        // Nested objects are written inline by their own writers, not with writeParcelable, so no
        // class name goes into the parcel. The reader must call the matching CREATOR directly at
        // this same position.
        links.writeToParcel(parcel, 0)
        profile_image.writeToParcel(parcel, 0)
        parcel.writeString(instagram_username)
        parcel.writeFloat(total_collections)
        parcel.writeFloat(total_likes)
        parcel.writeFloat(total_photos)
        // accepted_tos is stored as an int, 1 for true and 0 for false, and createFromParcel
        // treats any nonzero int as true.
        parcel.writeInt(if (accepted_tos) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<User> {
        /**
         * Each !! turns a null string read from the parcel into a NullPointerException. A parcel
         * that is out of step with writeToParcel therefore fails here instead of building a User
         * with null fields.
         */
        override fun createFromParcel(source: Parcel): User = User(
            id = source.readString()!!,
            updated_at = source.readString()!!,
            username = source.readString()!!,
            name= source.readString()!!,
            first_name = source.readString()!!,
            last_name = source.readString()!!,
            twitter_username= source.readString()!!,
            portfolio_url= source.readString()!!,
            bio= source.readString()!!,
            location= source.readString()!!,
            links = LinkUser.CREATOR.createFromParcel(source),
            profile_image= Profile_image.CREATOR.createFromParcel(source),
            instagram_username= source.readString()!!,
            total_collections= source.readFloat(),
            total_likes= source.readFloat(),
            total_photos= source.readFloat(),
            accepted_tos= source.readInt() != 0
        )

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
