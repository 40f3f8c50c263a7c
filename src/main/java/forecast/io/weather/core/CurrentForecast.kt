/*
 * Holds one current-conditions weather observation, filled from JSON by Gson through the
 * serialized names, and makes it Parcelable so it can travel in an Android Parcel. writeToParcel
 * writes each field in declaration order, and the nested nested values write themselves into the
 * same Parcel. Creator.createFromParcel reads the fields back in exactly that order, so any added,
 * removed or reordered field must change both methods together.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class CurrentForecast(@SerializedName("LocalObservationDateTime") var localObservationDateTime: String,
                           @SerializedName("EpochTime") var epochTime: Long,
                           @SerializedName("WeatherText") var weatherText: String,
                           @SerializedName("WeatherIcon") var weatherIcon: Int,
                           @SerializedName("HasPrecipitation") var hasPrecipitation: Boolean = false,
                           @SerializedName("Temperature") var temperature: CommonValue,
                           @SerializedName("RealFeelTemperature") var realFeelTemperature: CommonValue,
                           @SerializedName("RealFeelTemperatureShade") var realFeelTemperatureShade: CommonValue,
                           @SerializedName("RelativeHumidity") var relativeHumidity: Int,
                           @SerializedName("DewPoint") var dewPoint: CommonValue,
                           @SerializedName("Wind") var wind: Wind,
                           @SerializedName("UVIndex") var uvIndex: Int,
                           @SerializedName("UVIndexText") var uvIndexText: String,
                           @SerializedName("Visibility") var visibility: CommonValue,
                           @SerializedName("Pressure") var pressure: CommonValue,
                           @SerializedName("PressureTendency") var pressureTendency: PressureTendency,
                           @SerializedName("Precip1hr") var precip1hr: CommonValue,
                           @SerializedName("PrecipitationSummary") var precipitationSummary: PrecipitationSummary,
                           @SerializedName("IsDayTime") var isDayTime: Boolean = true) : Parcelable {

    // Returns 0 because no field carries a file descriptor.
    override fun describeContents() = 0

    // Nested values are written inline with flags 0 and no null marker, so every nested property
    // must be non-null when this runs.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(localObservationDateTime)
            writeLong(epochTime)
            writeString(weatherText)
            writeInt(weatherIcon)
            // Booleans go out as an int, 1 for true and 0 for false, and are read back as true for
            // any non-zero value.
            writeInt((if (hasPrecipitation) 1 else 0))
            temperature.writeToParcel(this, 0)
            realFeelTemperature.writeToParcel(this, 0)
            realFeelTemperatureShade.writeToParcel(this, 0)
            writeInt(relativeHumidity)
            dewPoint.writeToParcel(this, 0)
            this@CurrentForecast.wind.writeToParcel(this, 0)
            writeInt(uvIndex)
            writeString(uvIndexText)
            visibility.writeToParcel(this, 0)
            pressure.writeToParcel(this, 0)
            this@CurrentForecast.pressureTendency.writeToParcel(this, 0)
            precip1hr.writeToParcel(this, 0)
            this@CurrentForecast.precipitationSummary.writeToParcel(this, 0)
            writeInt((if (isDayTime) 1 else 0))
        }
    }

    // Reads values in the same sequence writeToParcel wrote them, so a skipped or extra read
    // shifts every later field.
    class Creator : Parcelable.Creator<CurrentForecast> {
        override fun createFromParcel(source: Parcel): CurrentForecast {
            // The three readString calls use !!, so a null string in the Parcel throws instead of
            // building an object with a null field.
            return CurrentForecast(
                source.readString()!!,
                source.readLong(),
                source.readString()!!,
                source.readInt(),
                source.readInt() != 0,
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                source.readInt(),
                CommonValue.CREATOR.createFromParcel(source),
                parcelableCreator<Wind>().createFromParcel(source),
                source.readInt(),
                source.readString()!!,
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                forecast.io.weather.core.PressureTendency.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                forecast.io.weather.core.PrecipitationSummary.CREATOR.createFromParcel(source),
                source.readInt() != 0
            )
        }

        /**
         * Array slots start as null; the Parcelable framework fills them afterwards.
         */
        override fun newArray(size: Int): Array<CurrentForecast?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentForecast> = Creator()
    }
}
