package forecast.io.weather.core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WindGust(
        var Speed: CommonValue
) : Parcelable
