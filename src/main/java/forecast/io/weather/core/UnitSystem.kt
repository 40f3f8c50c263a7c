/*
 * Holds one measured value with its unit label and a numeric unit type. Gson fills it from
 * capitalized JSON keys, and it passes between Android components as a Parcelable.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UnitSystem(
    @SerializedName("Value") var value : Float,
    @SerializedName("Unit") var unit : String? = "",
    @SerializedName("UnitType") var unitType : Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the reads in createFromParcel: float, string, int. A null unit is
     * written as null and comes back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(value)
        parcel.writeString(unit)
        parcel.writeInt(unitType)
    }

    companion object CREATOR : Parcelable.Creator<UnitSystem> {
        override fun createFromParcel(source: Parcel): UnitSystem = UnitSystem(
            value = source.readFloat(),
            unit = source.readString(),
            unitType = source.readInt()
        )

        override fun newArray(size: Int): Array<UnitSystem?> {
            return arrayOfNulls(size)
        }
    }
}
