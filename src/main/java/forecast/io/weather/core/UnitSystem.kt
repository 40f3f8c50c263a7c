package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class UnitSystem(
    var Value : Float,
    var Unit : String? = "",
    var UnitType : Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel: Value, Unit, UnitType.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(Value)
        parcel.writeString(Unit)
        parcel.writeInt(UnitType)
    }

    companion object CREATOR : Parcelable.Creator<UnitSystem> {
        /**
         * Unit can come back null when null was written; the "" default is not applied here.
         */
        override fun createFromParcel(source: Parcel): UnitSystem = UnitSystem(
            Value = source.readFloat(),
            Unit = source.readString(),
            UnitType = source.readInt()
        )

        override fun newArray(size: Int): Array<UnitSystem?> {
            return arrayOfNulls(size)
        }
    }
}
