package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class CommonValueRange (var Minimum: UnitSystem, var Maximum: UnitSystem):Parcelable{
    constructor(parcel: Parcel) : this(
        UnitSystem.createFromParcel(parcel),
        UnitSystem.createFromParcel(parcel)
    )

    /**
     * Minimum precedes Maximum here and in the constructor; both are UnitSystem, so a mismatched
     * order would swap the bounds without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Minimum.writeToParcel(parcel,0)
        Maximum.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonValueRange> {
        override fun createFromParcel(parcel: Parcel): CommonValueRange {
            return CommonValueRange(parcel)
        }

        override fun newArray(size: Int): Array<CommonValueRange?> {
            return arrayOfNulls(size)
        }
    }
}
