/*
 * Parcelable carrier for a pressure tendency's localized text and code, which Gson fills from the
 * JSON keys "LocalizedText" and "Code". writeToParcel writes the two strings in a fixed order and
 * CREATOR reads them back in that same order, so the two methods must change together.
 */
package forecast.io.weather.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Atmospheric pressure tendency
 * @property localizedText Localized description of the pressure tendency
 * @property code Code of the pressure tendency
 */

data class PressureTendency(
        @SerializedName("LocalizedText") var localizedText: String,
        @SerializedName("Code") var code: String) : Parcelable
{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(localizedText)
                parcel.writeString(code)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<PressureTendency> {
                override fun createFromParcel(parcel: Parcel): PressureTendency {
                        // The !! asserts non-null, so a parcel whose string slot holds null throws
                        // NullPointerException here.
                        return PressureTendency(parcel.readString()!!,parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<PressureTendency?> {
                        return arrayOfNulls(size)
                }
        }
}
