/*
 * Makes the CheckBoxes nested anywhere inside this layout act as a single choice. They are
 * collected once, and every layout pass clears them all, reattaches click listeners and re-checks
 * the box whose id equals checkId. checkId starts from the checkId XML attribute, or 0 when it is
 * absent. It changes only when a box is clicked into the checked state. Clicking the selected box
 * again leaves it checked, so the user cannot clear the selection.
 */
package forecast.io.weather.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import forecast.io.weather.R

class CheckboxGroup(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * Lazy, so the scan first runs during layout, after inflation has added the children; boxes
     * added later are never picked up.
     */
    private val checkboxs: List<CheckBox> by lazy { getAllCheckboxInViewGroup(this) }
    var checkId = 0
        private set

    init {
        context.obtainStyledAttributes(
            attributeSet,
            R.styleable.CheckboxGroup
        ).run {
            checkId = getResourceId(R.styleable.CheckboxGroup_checkId, 0)
            recycle()
        }
    }

    private fun initCheckboxGroup() {
        unCheckAll()
        // Listeners are replaced on every layout pass rather than piling up, since each call sets
        // a new one.
        checkboxs.forEach { checknox ->
            checknox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val checkbox = view as CheckBox
                    if (checkbox.isChecked) {
                        unCheckAll()
                        checkbox.isChecked = true
                        checkId = checkbox.id
                    }
                    // A click on the current box has just unchecked it; this puts the check back.
                    if (checkId == checkbox.id) {
                        checkbox.isChecked = true
                    }
                }
            })
        }
        // If no descendant has this id, the call finds nothing and every box stays unchecked.
        findViewById<CheckBox>(checkId)?.isChecked = true
    }

    private fun unCheckAll() {
        checkboxs.forEach { checknox ->
            checknox.isChecked = false
        }
    }

    /**
     * Depth-first walk in child order, so the list follows the layout's visual nesting order.
     */
    private fun getAllCheckboxInViewGroup(viewGroup: ViewGroup): List<CheckBox> {
        val list = ArrayList<CheckBox>()
        for (i in 0..viewGroup.childCount - 1) {
            val view = viewGroup.getChildAt(i)
            when(view) {
                is CheckBox -> {
                    list.add(view)
                }

                is ViewGroup -> {
                    list.addAll(getAllCheckboxInViewGroup(view))
                }
            }
        }
        return list
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs after every layout, so any checked state set from code is reset to checkId then.
        initCheckboxGroup()
    }
}
