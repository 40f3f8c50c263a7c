/*
 * Holds an air-quality reading with its index, source, texts and pollutant list, and converts it
 * to and from an Android Parcel. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class Aqi (
    var airQualityIndex: Int,
    var source: String,
    var groupText: String,
    var groupTitle: String,
    var general: String,
    var pollutants: List<Pollutant>
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        MutableList(parcel.readInt()){
            Pollutant.createFromParcel(parcel)
        })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(airQualityIndex)
        parcel.writeString(source)
        parcel.writeString(groupText)
        parcel.writeString(groupTitle)
        parcel.writeString(general)
        parcel.writeInt(pollutants.size)
        for(pollutant in pollutants){
            pollutant.writeToParcel(parcel,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Aqi> {
        override fun createFromParcel(parcel: Parcel): Aqi {
            return Aqi(parcel)
        }

        override fun newArray(size: Int): Array<Aqi?> {
            return arrayOfNulls(size)
        }
    }

}
