/*
 * Holds a gust speed that Gson fills from the Speed field; it is parcelable through @Parcelize.
 */
package forecast.io.weather.core

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class WindGust(
        @SerializedName("Speed") var speed: CommonValue
) : Parcelable
