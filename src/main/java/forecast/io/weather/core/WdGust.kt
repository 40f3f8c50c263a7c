package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class WdGust(
    var Speed: UnitSystem
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Speed is written inline with no null marker; createFromParcel reads it back in the same
        // position.
        Speed.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<WdGust> {
        override fun createFromParcel(source: Parcel): WdGust = WdGust(
            Speed = UnitSystem.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int): Array<WdGust?> {
            return arrayOfNulls(size)
        }
    }
}
