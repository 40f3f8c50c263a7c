/*
 * Pairs a heating and a cooling CommonValue read by Gson, and sends both through a Parcel by
 * delegating to CommonValue's own writer and creator.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DegreeDaySummary(@SerializedName("Heating") var heating: CommonValue,
                            @SerializedName("Cooling") var cooling: CommonValue):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Heating goes in before cooling, and createFromParcel reads in that same order, so
        // swapping either side would silently swap the values.
        heating.writeToParcel(parcel, 0)
        cooling.writeToParcel(parcel, 0)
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
