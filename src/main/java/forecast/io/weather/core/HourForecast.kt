package forecast.io.weather.core

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The forecast for one hour. dateTime is the local time with its UTC offset; epochDateTime is the
 * same instant in seconds.
 */
@Parcelize
data class HourForecast(
        @SerializedName("DateTime") var dateTime: String,
        @SerializedName("EpochDateTime") var epochDateTime: Long,
        @SerializedName("WeatherIcon") var weatherIcon: Int,
        @SerializedName("IconPhrase") var iconPhrase: String,
        @SerializedName("Temperature") var temperature: UnitSystem,
        @SerializedName("RealFeelTemperature") var realFeelTemperature: UnitSystem,
        @SerializedName("Wind") var wind: HWind,
        @SerializedName("PrecipitationProbability") var precipitationProbability: Int,
        @SerializedName("CloudCover") var cloudCover: Int,
        var wxPhraseLong: String
) : Parcelable
