/*
 * Wind entry that pairs a Direction with a speed typed as UnitSystem, read from the JSON keys
 * Direction and Speed.
 */
package forecast.io.weather.core

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HWind(@SerializedName("Direction") var direction: Direction,
                 @SerializedName("Speed") var speed: UnitSystem) : Parcelable
