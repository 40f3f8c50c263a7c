package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class CurrentForecast(var LocalObservationDateTime: String,
                           var EpochTime: Long,
                           var WeatherText: String,
                           var WeatherIcon: Int,
                           var HasPrecipitation: Boolean = false,
                           var Temperature: CommonValue,
                           var RealFeelTemperature: CommonValue,
                           var RealFeelTemperatureShade: CommonValue,
                           var RelativeHumidity: Int,
                           var DewPoint: CommonValue,
                           var Wind: Wind,
                           var UVIndex: Int,
                           var UVIndexText: String,
                           var Visibility: CommonValue,
                           var Pressure: CommonValue,
                           var PressureTendency: PressureTendency,
                           var Precip1hr: CommonValue,
                           var PrecipitationSummary: PrecipitationSummary,
                           var IsDayTime: Boolean = true) : Parcelable {

    /**
     * Zero, since no field carries a file descriptor.
     */
    override fun describeContents() = 0

    /**
     * Field order here is the wire format. createFromParcel reads in exactly this sequence, so
     * adding, removing or reordering a field must be mirrored there, or every later value is read
     * from the wrong offset.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(LocalObservationDateTime)
            writeLong(EpochTime)
            writeString(WeatherText)
            writeInt(WeatherIcon)
            // Booleans travel as an Int, 1 or 0, and the reader treats any nonzero value as true.
            writeInt((if (HasPrecipitation) 1 else 0))
            Temperature.writeToParcel(this, 0)
            RealFeelTemperature.writeToParcel(this, 0)
            RealFeelTemperatureShade.writeToParcel(this, 0)
            writeInt(RelativeHumidity)
            DewPoint.writeToParcel(this, 0)
            // Qualified because inside with(dest) the bare name could resolve to the type Wind
            // rather than this property.
            this@CurrentForecast.Wind.writeToParcel(this, 0)
            writeInt(UVIndex)
            writeString(UVIndexText)
            Visibility.writeToParcel(this, 0)
            Pressure.writeToParcel(this, 0)
            this@CurrentForecast.PressureTendency.writeToParcel(this, 0)
            Precip1hr.writeToParcel(this, 0)
            this@CurrentForecast.PrecipitationSummary.writeToParcel(this, 0)
            writeInt((if (IsDayTime) 1 else 0))
        }
    }

    class Creator : Parcelable.Creator<CurrentForecast> {
        override fun createFromParcel(source: Parcel): CurrentForecast {
            // Arguments are positional and follow writeToParcel's order one for one.
            return CurrentForecast(
                source.readString(),
                source.readLong(),
                source.readString(),
                source.readInt(),
                source.readInt() != 0,
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                source.readInt(),
                CommonValue.CREATOR.createFromParcel(source),
                forecast.io.weather.core.Wind.CREATOR.createFromParcel(source),
                source.readInt(),
                source.readString(),
                CommonValue.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                forecast.io.weather.core.PressureTendency.CREATOR.createFromParcel(source),
                CommonValue.CREATOR.createFromParcel(source),
                forecast.io.weather.core.PrecipitationSummary.CREATOR.createFromParcel(source),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CurrentForecast?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentForecast> = Creator()
    }
}
