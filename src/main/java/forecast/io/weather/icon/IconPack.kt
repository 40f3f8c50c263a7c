/*
 * Maps numeric weather icon codes to drawable resources, and logs a Firebase Analytics event named
 * MISSING_ICON for a fixed set of codes. getIconMain is the lookup, callable both as a plain
 * function and as an Int extension. writeLogFireBase does not use the lookup; it only logs.
 */
package forecast.io.weather.icon

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import forecast.io.weather.R

fun getIconMain(iconWeather: Int): Int {
    val img: Int
    // Several codes share one drawable: codes 19 to 22 all return ic_twc_skycode_19. Any code
    // without a branch, such as 0 or 49, falls through to ic_cloud, so the result is never an
    // unset value.
    when (iconWeather) {
        1 -> img = R.drawable.ic_twc_skycode_0
        2, 3 -> img = R.drawable.ic_twc_skycode_1
        4 -> img = R.drawable.ic_twc_skycode_3
        5 -> img = R.drawable.ic_twc_skycode_5
        6, 7 -> img = R.drawable.ic_twc_skycode_6
        8 -> img = R.drawable.ic_twc_skycode_8
        9, 10, 11 -> img = R.drawable.ic_twc_skycode_9
        12, 13 -> img = R.drawable.ic_twc_skycode_12
        14, 15 -> img = R.drawable.ic_twc_skycode_14
        16 -> img = R.drawable.ic_twc_skycode_16
        17, 18 -> img = R.drawable.ic_twc_skycode_17
        19 -> img = R.drawable.ic_twc_skycode_19
        20 -> img = R.drawable.ic_twc_skycode_19
        21 -> img = R.drawable.ic_twc_skycode_19
        22 -> img = R.drawable.ic_twc_skycode_19
        23, 24, 25 -> img = R.drawable.ic_twc_skycode_23
        26 -> img = R.drawable.ic_twc_skycode_26
        27 -> img = R.drawable.ic_twc_skycode_29
        28 -> img = R.drawable.ic_twc_skycode_28
        29 -> img = R.drawable.ic_twc_skycode_29
        30 -> img = R.drawable.ic_twc_skycode_30
        31 -> img = R.drawable.ic_twc_skycode_31
        32 -> img = R.drawable.ic_twc_skycode_32
        33 -> img = R.drawable.ic_twc_skycode_33
        34 -> img = R.drawable.ic_twc_skycode_34
        35 -> img = R.drawable.ic_twc_skycode_34
        36 -> img = R.drawable.ic_twc_skycode_34
        37 -> img = R.drawable.ic_twc_skycode_37
        38 -> img = R.drawable.ic_twc_skycode_37
        39 -> img = R.drawable.ic_twc_skycode_37
        40 -> img = R.drawable.ic_twc_skycode_40
        41 -> img = R.drawable.ic_twc_skycode_41
        42 -> img = R.drawable.ic_twc_skycode_42
        43 -> img = R.drawable.ic_twc_skycode_42
        44 -> img = R.drawable.ic_twc_skycode_44
        45 -> img = R.drawable.ic_twc_skycode_45
        46 -> img = R.drawable.ic_twc_skycode_46
        47 -> img = R.drawable.ic_twc_skycode_47
        48 -> img = R.drawable.ic_twc_skycode_47
        else -> {
            img = R.drawable.ic_cloud
        }
    }
    return img
}

/**
 * Without its own JVM name, this extension would compile to the same static getIconMain(int)
 * signature as the function above, and the two would clash. With the name, 5.getIconMain() returns
 * ic_twc_skycode_5.
 */
@JvmName("getIconMainExt")
fun Int.getIconMain(): Int = getIconMain(this)

fun writeLogFireBase(context: Context, id: Int, name: String){
    // Only the listed ids are logged. For example, id 4 or any id above 48 logs nothing, while id
    // 48 logs.
    if (id == 1 || id == 2 || id == 3 || id == 6 || id == 7
        || id == 9 || id == 10 || id == 13 || id == 17 || id == 18
        || id == 19 || id == 22 || id == 23 || id == 25 || id == 35
        || id == 36 || id == 39 || id == 40 || id == 41 || id == 42
        || id == 43 || id == 44 || id == 45 || id == 46 || id == 48){
        // On each logged call, the analytics instance is fetched from the context. The id is sent
        // as a string, with the name, under the standard item parameters.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        firebaseAnalytics.logEvent("MISSING_ICON", bundle)
    }
}
