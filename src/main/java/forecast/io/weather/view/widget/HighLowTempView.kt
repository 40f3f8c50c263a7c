/*
 * Holds the paints, colors and temperature bounds (max, min, high, low) for a high/low temperature
 * bar. All of these come only from their field initializers. On each draw, it builds a vertical
 * gradient shader spanning the view's height. It assigns that shader to paintVerticalLine and
 * makes no drawing call on the canvas.
 */
package forecast.io.weather.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class HighLowTempView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    /**
     * Assigning textSize touches paintText, so it forces the lazy paint to be created if it does
     * not exist yet.
     */
    private var textSize = 20f
        set(value) {
            field = value
            paintText.textSize = value
        }
    /**
     * The paint copies textSize once, when it is created; later changes reach it only through the
     * setter above.
     */
    private val paintText by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textSize = this@HighLowTempView.textSize
        }
    }

    private val paintVerticalLine = Paint()
    private var widthVerticalLine = 20
    private var roundCorners = true

    private var startColor = Color.parseColor("#ffff4444")
        set(value) {
            field = value
        }

    private var endColor = Color.parseColor("#FFEB3B")

    private var max = 30
    private var min = 20
    private var high = 27
    private var low = 22

    init {
        init(attributeSet)
    }

    private fun init(attributeSet: AttributeSet) {
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        // Black at the top to white at the bottom; MIRROR only affects points outside the 0 to
        // height range.
        paintVerticalLine.shader = LinearGradient(0f,0f,0f, height.toFloat(), Color.BLACK, Color.WHITE, Shader.TileMode.MIRROR)
    }
}
