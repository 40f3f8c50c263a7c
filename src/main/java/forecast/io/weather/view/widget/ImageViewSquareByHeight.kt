/*
 * Passing the height spec as both specs makes the image measure as a square sized by its height
 * constraint.
 */
package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class ImageViewSquareByHeight(context: Context, attributes: AttributeSet) : ImageView(context, attributes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
