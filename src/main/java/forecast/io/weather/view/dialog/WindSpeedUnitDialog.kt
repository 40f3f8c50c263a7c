/*
 * Lets the user pick a wind speed unit from five radio buttons, and reports it only when OK is
 * pressed. showDialog builds a new Dialog each time, checks the button for the unit held in the
 * unit field and routes every click to onClick. Radio clicks stage a name and a unit through
 * setUnit; OK passes them to the OnItemClickListener and cancels. Both buttons and the back key
 * close the dialog by cancelling, which runs onCancel and resetValue and reloads the stored unit.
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
import forecast.io.weather.utils.getUnitWindSpeed
import forecast.io.weather.view.activity.UnitWindSpeed

class WindSpeedUnitDialog(
    private val mContext: Context,
    private var listener: OnItemClickListener
) : View.OnClickListener,
    DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Null until showDialog; isShowing and cancel treat null as not showing.
     */
    private var mDialog: Dialog? = null
    /**
     * Staged unit, starting from the stored one. getDataFromCache checks its button, so it must
     * hold the stored unit whenever a dialog opens.
     */
    private var unit = getUnitWindSpeed(mContext)
    /**
     * Empty until a radio is clicked, so OK without a click reports an empty name with the
     * unchanged unit.
     */
    private var unitName = ""

    fun showDialog() {
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.select_wind_speed_unit)

        getDataFromCache()

        mDialog?.setOnCancelListener(this)

        mDialog?.findViewById<RadioButton>(R.id.kmh)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.mph)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.fth)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.inh)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.nmh)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)

        mDialog?.show()
    }

    /**
     * Follows the field rather than storage, so a staged but unconfirmed unit would show as
     * checked if the field were not reset first.
     */
    private fun getDataFromCache() {
        when (unit) {
            UnitWindSpeed.kmh -> mDialog?.findViewById<RadioButton>(R.id.kmh)?.isChecked = true
            UnitWindSpeed.mph -> mDialog?.findViewById<RadioButton>(R.id.mph)?.isChecked = true
            UnitWindSpeed.fth -> mDialog?.findViewById<RadioButton>(R.id.fth)?.isChecked = true
            UnitWindSpeed.inh -> mDialog?.findViewById<RadioButton>(R.id.inh)?.isChecked = true
            UnitWindSpeed.nmh -> mDialog?.findViewById<RadioButton>(R.id.nmh)?.isChecked = true
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface) {
        resetValue()
    }

    /**
     * The unit is reloaded before getDataFromCache, because that method reads the field. The name
     * of an unconfirmed click goes with it.
     */
    private fun resetValue() {
        unit = getUnitWindSpeed(mContext)
        unitName = ""
        getDataFromCache()
    }

    override fun onClick(v: View) {
        // Shadows the unitName field, which setUnit writes; a null text would be staged as "null"
        // by toString.
        var unitName: CharSequence? = null
        when (v.id) {
            R.id.kmh -> {
                unitName = mDialog?.findViewById<RadioButton>(R.id.kmh)?.text
                setUnit(unitName.toString(), UnitWindSpeed.kmh)
            }
            R.id.mph -> {
                unitName = mDialog?.findViewById<RadioButton>(R.id.mph)?.text
                setUnit(unitName.toString(), UnitWindSpeed.mph)
            }
            R.id.fth -> {
                unitName = mDialog?.findViewById<RadioButton>(R.id.fth)?.text
                setUnit(unitName.toString(), UnitWindSpeed.fth)
            }
            R.id.inh -> {
                unitName = mDialog?.findViewById<RadioButton>(R.id.inh)?.text
                setUnit(unitName.toString(), UnitWindSpeed.inh)
            }
            R.id.nmh -> {
                unitName = mDialog?.findViewById<RadioButton>(R.id.nmh)?.text
                setUnit(unitName.toString(), UnitWindSpeed.nmh)
            }
            R.id.btnCancel -> {
                mDialog?.cancel()
            }
            R.id.btnOk -> {
                // The listener runs before cancel, whose onCancel then clears the staged name and
                // reloads the unit.
                listener.onItemClick(this.unitName, unit)
                mDialog?.cancel()
            }
        }
    }

    val isShowing get() = mDialog?.isShowing ?: false

    fun cancel() {
        // Does nothing before showDialog or once the dialog is closed; otherwise onCancel resets
        // the staged choice.
        if (mDialog?.isShowing ?: false)
            mDialog?.cancel()
    }

    private fun setUnit(unitName: String, unit: UnitWindSpeed) {
        this.unit = unit
        this.unitName = unitName
    }

    interface OnItemClickListener {
        fun onItemClick(unitName: String, unit: UnitWindSpeed)
    }
}
