package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize needs Direction and UnitSystem to be types it can write to a Parcel.
 */
@Parcelize
data class HWind(var Direction: Direction,
                 var Speed: UnitSystem) : Parcelable
