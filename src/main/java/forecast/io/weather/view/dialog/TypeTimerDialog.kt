/*
 * Lets the user pick a 12-hour or 24-hour format, pre-checking the radio button that matches the
 * saved setting from getTimeSettings. Radio clicks only stage a unit and its label in fields. Ok
 * sends the staged pair to the listener and then cancels. Every cancel, whether from the Cancel
 * button, from Ok or from the system, reaches onCancel, which restores the fields to the saved
 * setting and clears the label.
 */
package forecast.io.weather.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import forecast.io.weather.R
import forecast.io.weather.utils.getTimeSettings
import forecast.io.weather.view.activity.UnitTypeTime

class TypeTimerDialog(private val mContext: Context, private var listener: OnItemClickListener) : View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private var mDialog: Dialog? = null
    /**
     * Read at construction and again on every reset, so it reflects the saved setting at those
     * moments until a radio click overwrites it.
     */
    private var unit : UnitTypeTime = getTimeSettings(mContext)
    /**
     * Holds the clicked radio button's text and stays empty until a radio click.
     */
    private var unitName = ""

    fun showDialog() {
        mDialog = Dialog(mContext)
        if (mDialog != null)
            mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (mDialog != null)
            mDialog!!.setContentView(R.layout.dialog_type_timer)
        // This must follow setContentView so the radio lookups find views.
        getDataFromCache()

        // Cancel also follows Ok, so the staged values reach the listener before resetValue clears
        // them.
        mDialog?.setOnCancelListener(this)

        if (mDialog != null) {
            var tv: RadioButton? = mDialog!!.findViewById<RadioButton>(R.id.rd12h)
            tv?.setOnClickListener(this)
        }
        if (mDialog != null) {
            var tv: RadioButton? = mDialog!!.findViewById<RadioButton>(R.id.rd24h)
            tv?.setOnClickListener(this)
        }
        if (mDialog != null) {
            var btn: Button? = mDialog!!.findViewById<Button>(R.id.btnCancel)
            btn?.setOnClickListener(this)
        }
        if (mDialog != null) {
            var btn: Button? = mDialog!!.findViewById<Button>(R.id.btnOk)
            btn?.setOnClickListener(this)
        }

        if (mDialog != null) mDialog!!.show()
    }

    private fun getDataFromCache() {
        // Any other UnitTypeTime value checks neither button here.
        when(unit){
            UnitTypeTime._12h ->  mDialog?.findViewById<RadioButton>(R.id.rd12h)?.isChecked = true

            UnitTypeTime._24h ->  mDialog?.findViewById<RadioButton>(R.id.rd24h)?.isChecked = true

            else -> {}
        }
    }



    /**
     * Runs on every cancel, including the one that follows Ok.
     */
    override fun onCancel(dialog: DialogInterface?) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        resetValue()
    }

    // Drops an unconfirmed selection and its name and restores the saved setting
    private fun resetValue(){
        unit = getTimeSettings(mContext)
        unitName = ""
        // Re-checks the saved setting's button on the current dialog's views, undoing an
        // unconfirmed radio click.
        getDataFromCache()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> if (mDialog != null) {
                mDialog!!.cancel()
            }

            R.id.btnOk -> {
                // Example: with 24h saved, clicking rd12h and then Ok sends the rd12h label with
                // _12h, while pressing Ok without a radio click sends an empty name with the saved
                // unit.
                listener.onItemClick(unitName,unit)
                if (mDialog != null) {
                    mDialog!!.cancel()
                }
            }

            R.id.rd12h -> {
                val tv: RadioButton? = mDialog?.findViewById<RadioButton>(R.id.rd12h)
                // If the lookup returns null, text is null and toString() yields the string
                // "null".
                setUnit(tv?.text.toString(), UnitTypeTime._12h)
            }
            R.id.rd24h -> {
                val tv: RadioButton? = mDialog?.findViewById<RadioButton>(R.id.rd24h)
                setUnit(tv?.text.toString(), UnitTypeTime._24h)
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClick(unitName: String, unit: UnitTypeTime)
    }

    val isShowing: Boolean
        get() {
            if (mDialog != null && mDialog!!.isShowing) {
                return true
            }
            return false
        }

    fun cancel() {
        if (mDialog != null && mDialog!!.isShowing) {
            if (mDialog != null) {
                mDialog!!.cancel()
            }
        }
    }

    /**
     * Besides resetValue, this is the only place that writes the staged fields, and nothing is
     * persisted here because the listener receives the values.
     */
    private fun setUnit(unitName: String, unit: UnitTypeTime) {
        this.unit = unit
        this.unitName = unitName
    }
}
