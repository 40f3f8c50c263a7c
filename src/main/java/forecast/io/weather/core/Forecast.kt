package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only the constructor properties, so every field here goes into the Parcel; Wind
 * works because HWind is Parcelable.
 */
@Parcelize
data class Forecast(
    var Icon: Int,
    var IconPhrase: String,
    var ShortPhrase: String,
    var LongPhrase: String,
    var PrecipitationProbability: Int,
    var ThunderstormProbability: Int,
    var RainProbability: Int,
    var SnowProbability: Int,
    var IceProbability: Int,
    var Wind: HWind,
    var HoursOfPrecipitation: Float,
    var CloudCover: Int
) : Parcelable
