package forecast.io.weather.ext

import android.widget.ImageView

import com.bumptech.glide.Glide

/**
 * Shows the image at a URL or file path in this view, loaded with Glide.
 */
fun ImageView.loadPhoto(url: String) {
    Glide.with(context).load(url).into(this)
}
