package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class LinearLayoutSquare(context: Context, attributes: AttributeSet) : LinearLayout(context, attributes) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures height with the width's constraint, so an exact width gives a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
