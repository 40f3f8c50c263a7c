package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Both coordinates are Floats, so they keep only single precision.
 */
@Parcelize
data class GeoPosition(var Latitude: Float,
                       var Longitude: Float) : Parcelable
