/*
 * Holds one measured value in both metric and imperial form. Gson reads it from the Metric and
 * Imperial keys, and it is parcelled as two UnitSystem records in a row.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CommonValue (@SerializedName("Metric") var metric:UnitSystem ,@SerializedName("Imperial") var imperial: UnitSystem):Parcelable{
    constructor(parcel: Parcel) : this(
        UnitSystem.createFromParcel(parcel),
        UnitSystem.createFromParcel(parcel)
    )

    /**
     * Metric is written first because the Parcel constructor reads the first record as metric.
     * Changing the order on only one side would swap the units.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        metric.writeToParcel(parcel,0)
        imperial.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonValue> {
        override fun createFromParcel(parcel: Parcel): CommonValue {
            return CommonValue(parcel)
        }

        override fun newArray(size: Int): Array<CommonValue?> {
            return arrayOfNulls(size)
        }
    }
}
