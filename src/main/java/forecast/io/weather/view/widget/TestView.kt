/*
 * A plain View with the code and XML-inflation constructors, adding no behavior of its own.
 */
package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class TestView : View {
    constructor(context: Context): super(context)
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)
}
