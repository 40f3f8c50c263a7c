package forecast.io.weather.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Converts density-independent pixels to pixels for this screen; 0.5 dp on a 3x screen gives 1.5.
 */
fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

/**
 * The id of this app's resource with the given name and type ("drawable", "string" ...), or 0
 * when there is none.
 */
fun Context.findResourceByName(name: String, type: String): Int =
        resources.getIdentifier(name, type, packageName)

/**
 * The whole text of a file in the app's assets, read as UTF-8.
 */
fun Context.readTextFromAssets(fileName: String): String =
        assets.open(fileName).bufferedReader().use { it.readText() }

/**
 * Loads a URL or file path as a Bitmap with Glide and hands it to onLoaded on the main thread. A
 * failed load calls nothing. Must be called on the main thread.
 */
fun Context.loadBitmap(url: String, onLoaded: (Bitmap) -> Unit) {
    Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            onLoaded(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    })
}

/**
 * Plain form of Context.loadBitmap; JvmName keeps the two apart on the JVM.
 */
@JvmName("loadBitmapOf")
fun loadBitmap(context: Context, url: String, onLoaded: (Bitmap) -> Unit) = context.loadBitmap(url, onLoaded)

/**
 * True when the device has a connected network.
 */
fun Context.networkAvaiable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/**
 * The whole display, system bars included, in pixels.
 */
private fun Context.realMetrics(): DisplayMetrics {
    val metrics = DisplayMetrics()
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
    return metrics
}

fun Context.screenWidth(): Int = realMetrics().widthPixels

@JvmName("screenWidthOf")
fun screenWidth(context: Context): Int = context.screenWidth()

fun Context.screenHeight(): Int = realMetrics().heightPixels

/**
 * Height of the system status bar in pixels, 0 when the system does not define one.
 */
fun Context.statusBarHeight(): Int = systemDimension("status_bar_height")

/**
 * Height of the system navigation bar in pixels, 0 when the system does not define one.
 */
fun Context.navigationBarHeight(): Int = systemDimension("navigation_bar_height")

/**
 * True when the system shows an on-screen navigation bar.
 */
fun Context.hasNavigationBar(): Boolean {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && resources.getBoolean(id)
}

private fun Context.systemDimension(name: String): Int {
    val id = resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
