/*
 * Holds one day's forecast that Gson fills from the keys named in @SerializedName, and turns its
 * sun and moon timestamps into clock times. Every time getter passes a string through
 * getDateFromString, which keeps the string's own UTC offset, and then through getTimeFromDate,
 * which reads the wall-clock hour and minute in that offset. For Parcel transport, writeToParcel
 * and CREATOR.createFromParcel handle the same fields in the same order, and nested objects write
 * straight into the shared parcel.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class DayForecast(@SerializedName("Date") var date: String,
                       @SerializedName("EpochDate") var epochDate: Long,
                       @SerializedName("Sun") var sun: Sun,
                       @SerializedName("Moon") var moon: Moon,
                       @SerializedName("Temperature") var temperature: CommonValueRange,
                       @SerializedName("RealFeelTemperature") var realFeelTemperature: CommonValueRange,
                       @SerializedName("RealFeelTemperatureShade") var realFeelTemperatureShade: CommonValueRange,
                       @SerializedName("HoursOfSun") var hoursOfSun: Float,
                       @SerializedName("Day") var day: Forecast,
                       @SerializedName("Night") var night: Forecast,
                       var narrative: String = "") : Parcelable{
    /**
     * Throws if sun.rise is null.
     */
    fun getTimeSunRise(): Array<Int> {
        return getTimeFromDate(getDateFromString(sun.rise!!))
    }
    fun getTimeSunSet(): Array<Int> {
        return getTimeFromDate(getDateFromString(sun.set))
    }
    fun getTimeMoonRise(): Array<Int> {
        return getTimeFromDate(getDateFromString(moon.rise!!))
    }
    fun getTimeMoonSet(): Array<Int> {
        return getTimeFromDate(getDateFromString(moon.set!!))
    }
    fun getTimeZoneOffset(): Int {
        // The zone that withOffsetParsed produces has a fixed offset, so reading it at instant 0
        // gives the same value as at any other instant, in milliseconds; for example, "+05:30"
        // gives 19800000.
        return getDateFromString(sun.rise!!).zone.getOffset(0)
    }
    // Returns [hour of day, minute of hour] in the parsed offset
    private fun getTimeFromDate(date: DateTime): Array<Int> {

        // toLocalDateTime keeps the parsed offset's wall clock, so "2020-06-01T05:42:00+02:00"
        // gives [5, 42] whatever the device's zone is.
        val time = date.toLocalDateTime()

        return arrayOf(time.hourOfDay, time.minuteOfHour)
    }
    fun getDateFromString(dateString: String): DateTime {
        // ZZ expects an offset with a colon, such as +02:00, and parseDateTime throws
        // IllegalArgumentException on text that does not match the pattern.
        val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withOffsetParsed()
        return dateFormatter.parseDateTime(dateString)

    }
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeLong(epochDate)
        // Nested values carry no null marker or length, so each must be non-null, and the order of
        // these writes must match the reads in createFromParcel.
        sun.writeToParcel(parcel, 0)
        moon.writeToParcel(parcel, 0)
        temperature.writeToParcel(parcel, 0)
        realFeelTemperature.writeToParcel(parcel, 0)
        realFeelTemperatureShade.writeToParcel(parcel, 0)
        parcel.writeFloat(hoursOfSun)
        day.writeToParcel(parcel, 0)
        night.writeToParcel(parcel, 0)
        parcel.writeString(narrative)
    }

    companion object CREATOR : Parcelable.Creator<DayForecast> {
        override fun createFromParcel(parcel: Parcel): DayForecast {

            // Reads happen in exactly the order of writeToParcel, and the !! throws
            // NullPointerException if a null string comes back.
            return DayForecast(parcel.readString()!!,
                                parcel.readLong(),
                                Sun.CREATOR.createFromParcel(parcel),
                                Moon.CREATOR.createFromParcel(parcel),
                                CommonValueRange.CREATOR.createFromParcel(parcel),
                                CommonValueRange.CREATOR.createFromParcel(parcel),
                                CommonValueRange.CREATOR.createFromParcel(parcel),
                                parcel.readFloat(),
                                parcelableCreator<Forecast>().createFromParcel(parcel),
                                parcelableCreator<Forecast>().createFromParcel(parcel),
                                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DayForecast?> {
            return arrayOfNulls(size)
        }
    }

}
