package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable

data class DegreeDaySummary(var Heating: CommonValue,
                            var Cooling: CommonValue):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Heating is written before Cooling, and createFromParcel reads them in that order. Both are
     * CommonValue, so swapping one side would silently exchange them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Heating.writeToParcel(parcel, 0)
        Cooling.writeToParcel(parcel, 0)
    }
    companion object CREATOR : Parcelable.Creator<DegreeDaySummary> {
        override fun createFromParcel(parcel: Parcel): DegreeDaySummary {
            return DegreeDaySummary(CommonValue.CREATOR.createFromParcel(parcel),
                                    CommonValue.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<DegreeDaySummary?> {
            return arrayOfNulls(size)
        }
    }
}
