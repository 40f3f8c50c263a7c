package forecast.io.weather.utils

import android.content.Context
import android.content.Intent

/**
 * Offers the app's store link to any app that can send plain text, through the system chooser.
 */
fun Context.share() {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
    startActivity(Intent.createChooser(intent, null))
}
