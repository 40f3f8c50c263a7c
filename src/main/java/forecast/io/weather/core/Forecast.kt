/*
 * Holds one forecast entry as parsed by Gson, with each property read from the capitalised JSON
 * key named in its SerializedName annotation. Parcelize generates the Parcelable code so an
 * instance can be passed between Android components, and the nested wind value is itself a
 * Parcelable HWind.
 */
package forecast.io.weather.core

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Forecast(
    @SerializedName("Icon") var icon: Int,
    @SerializedName("IconPhrase") var iconPhrase: String,
    @SerializedName("ShortPhrase") var shortPhrase: String,
    @SerializedName("LongPhrase") var longPhrase: String,
    @SerializedName("PrecipitationProbability") var precipitationProbability: Int,
    @SerializedName("ThunderstormProbability") var thunderstormProbability: Int,
    @SerializedName("RainProbability") var rainProbability: Int,
    @SerializedName("SnowProbability") var snowProbability: Int,
    @SerializedName("IceProbability") var iceProbability: Int,
    @SerializedName("Wind") var wind: HWind,
    @SerializedName("HoursOfPrecipitation") var hoursOfPrecipitation: Float,
    @SerializedName("CloudCover") var cloudCover: Int
) : Parcelable
