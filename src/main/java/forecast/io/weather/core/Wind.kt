package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Wind(
        var Direction: Direction,
        var Speed: CommonValue
) : Parcelable
