/*
 * Wraps a single gust speed, which Gson reads from the Speed key, and parcels it by delegating
 * entirely to UnitSystem.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WdGust(
    @SerializedName("Speed") var speed: UnitSystem
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No extra header is written, so the parcel holds exactly the UnitSystem fields that
        // createFromParcel below reads back through UnitSystem.CREATOR.
        speed.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<WdGust> {
        override fun createFromParcel(source: Parcel): WdGust = WdGust(
            speed = UnitSystem.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int): Array<WdGust?> {
            return arrayOfNulls(size)
        }
    }
}
