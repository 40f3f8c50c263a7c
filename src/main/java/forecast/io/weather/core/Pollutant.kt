package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

/**
 * One pollutant of an air quality reading: its name (e.g. "PM2.5"), the phrase describing it, the
 * measured amount with its unit, and its own index on the AQI scale.
 */
data class Pollutant(
    var name: String,
    var phrase: String,
    var amount: Float,
    var unit: String,
    var index: Int
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phrase)
        parcel.writeFloat(amount)
        parcel.writeString(unit)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pollutant> {
        override fun createFromParcel(parcel: Parcel): Pollutant {
            return Pollutant(parcel)
        }

        override fun newArray(size: Int): Array<Pollutant?> {
            return arrayOfNulls(size)
        }
    }
}
