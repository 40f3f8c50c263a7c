package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SquareImageView(context: Context, attributes: AttributeSet) : ImageView(context, attributes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures height with the width's constraint, so an exact width gives a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
