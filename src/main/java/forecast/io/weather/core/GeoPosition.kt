/*
 * Latitude and longitude pair, read by Gson from the Latitude and Longitude keys, and parcelable.
 */
package forecast.io.weather.core

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GeoPosition(@SerializedName("Latitude") var latitude: Float,
                       @SerializedName("Longitude") var longitude: Float) : Parcelable
