package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A photo from Flickr's photo search, with the fields of its JSON entry.
 */
@Parcelize
data class Photo(
        var id: String,
        var owner: String,
        var secret: String,
        var server: String,
        var title: String
) : Parcelable {
    /**
     * The photo's image file on Flickr's static host, built from server, id and secret.
     */
    val urlPhoto: String
        get() = serverUrl("https://live.staticflickr.com") + "/$server/${id}_$secret.jpg"
}
