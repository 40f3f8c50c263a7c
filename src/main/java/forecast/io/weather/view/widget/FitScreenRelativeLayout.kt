/*
 * Forces this layout to always measure at the screen width and the usable screen height, whatever
 * its parent asks for. Both sizes are computed once, on first measure, from the context's screen
 * extensions.
 */
package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import forecast.io.weather.ext.hasNavigationBar
import forecast.io.weather.ext.navigationBarHeight
import forecast.io.weather.ext.screenHeight
import forecast.io.weather.ext.screenWidth
import forecast.io.weather.ext.statusBarHeight

class FitScreenRelativeLayout(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    private val viewWidth by lazy { context.screenWidth() }
    /**
     * Example: a screen height of 1920, a status bar of 63 and a navigation bar of 126 give 1731.
     */
    private val viewHeight by lazy { (
            context.screenHeight() - context.statusBarHeight()) -
            if (context.hasNavigationBar()) context.navigationBarHeight() else 0 }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.wtf("FitScreenRelativeLayout", "$viewWidth $viewHeight")
        // Both of the parent's specs are ignored in favor of exact sizes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
    }
}
