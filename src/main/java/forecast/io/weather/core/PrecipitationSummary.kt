/*
 * Wraps the past-24-hours precipitation value and parcels it by delegation. writeToParcel lets the
 * CommonValue write itself, and createFromParcel has CommonValue's CREATOR read it back from the
 * same position, with nothing written around it.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Precipitation amount over the past 24 hours
 */
data class PrecipitationSummary(@SerializedName("Past24Hours") var past24Hours: CommonValue) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        past24Hours.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<PrecipitationSummary> {
        override fun createFromParcel(parcel: Parcel): PrecipitationSummary {
            // Works only while writeToParcel writes nothing but the CommonValue, since both sides
            // read and write the same bytes.
            return PrecipitationSummary(CommonValue.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PrecipitationSummary?> {
            return arrayOfNulls(size)
        }
    }
}
