/*
 * Lets the user pick how often current weather updates from four fixed intervals in milliseconds,
 * and reports the pick only on OK. showDialog builds a new Dialog each time, checks the button for
 * the stored interval and routes every click to onClick. Radio clicks only stage a label and an
 * interval in title and time; OK hands them to the ClickListener and cancels. Cancelling also
 * dismisses, and both callbacks run resetValue, so an unconfirmed pick does not carry into the
 * next opening.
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
import forecast.io.weather.utils.getTimeUpdateWeatherCurrent

class UpdateFrequencyDialog(
    private val mContext: Context,
    private var listener: ClickListener
) : View.OnClickListener,
    DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Null until showDialog runs; isShowing and cancel treat null as not showing.
     */
    private var mDialog: Dialog? = null
    /**
     * Label of the staged choice. It stays empty until a radio is clicked, so OK without a click
     * reports an empty title.
     */
    private var title = ""
    /**
     * Staged interval, starting from the stored value, so OK without a click reports the current
     * setting unchanged.
     */
    private var time = getTimeUpdateWeatherCurrent(mContext)

    fun showDialog() {
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_update_frequency)

        getDataFromCache(mContext)

        mDialog?.setOnCancelListener(this)
        mDialog?.setOnDismissListener(this)

        mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.setOnClickListener(this)
        mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)

        mDialog?.show()
    }

    /**
     * Reads the stored interval directly, not the time field, and checks the matching button; a
     * stored value equal to none of the four constants leaves every button unchecked.
     */
    private fun getDataFromCache(mContext: Context) {
        val timeUpdateWeatherCurrent = getTimeUpdateWeatherCurrent(mContext)
        if (timeUpdateWeatherCurrent == HAF_HOUR)
            mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.isChecked = true
        else if (timeUpdateWeatherCurrent == AN_HOUR)
            mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.isChecked = true
        else if (timeUpdateWeatherCurrent == TWO_HOURS)
            mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.isChecked = true
        else if (timeUpdateWeatherCurrent == THREE_HOURS)
            mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.isChecked = true
    }
    
    companion object {
        /**
         * In milliseconds, 3 * 60 * 60 * 1000 = 10,800,000; the Long suffix on the last factor
         * makes the product a Long.
         */
        const val THREE_HOURS = 3 * 60 * 60 * 1000L
        const val TWO_HOURS = 2 * 60 * 60 * 1000L
        const val AN_HOUR = 60 * 60 * 1000L
        const val HAF_HOUR = 30 * 60 * 1000L
    }

    override fun onCancel(dialog: DialogInterface) {
        resetValue()
    }

    override fun onDismiss(dialog: DialogInterface) {
        resetValue()
    }

    private fun resetValue() {
        getDataFromCache(mContext)
        title = ""
        time = getTimeUpdateWeatherCurrent(mContext)
    }

    override fun onClick(v: View) {
        // Shadows the title field, which setTimeSchedule writes. If the lookup gave null, toString
        // would stage the text "null".
        var title: CharSequence? = null
        when (v.id) {
            R.id.hafHourButton -> {
                title = mDialog?.findViewById<RadioButton>(R.id.hafHourButton)?.text
                setTimeSchedule(title.toString(), HAF_HOUR)
            }
            R.id.anHourButton -> {
                title = mDialog?.findViewById<RadioButton>(R.id.anHourButton)?.text
                setTimeSchedule(title.toString(), AN_HOUR)
            }
            R.id.twoHoursButton -> {
                title = mDialog?.findViewById<RadioButton>(R.id.twoHoursButton)?.text
                setTimeSchedule(title.toString(), TWO_HOURS)
            }
            R.id.threeHoursButton -> {
                title = mDialog?.findViewById<RadioButton>(R.id.threeHoursButton)?.text
                setTimeSchedule(title.toString(), THREE_HOURS)
            }
            R.id.btnCancel -> {
                mDialog?.cancel()
            }
            R.id.btnOk -> {
                // The listener runs before cancel, whose callbacks then reset both staged fields.
                listener.onClickListener(time, this.title)
                mDialog?.cancel()
            }
        }
    }

    private fun setTimeSchedule(schedule: String, time: Long) {
        title = schedule
        this.time = time
    }

    val isShowing get() = mDialog?.isShowing ?: false

    fun cancel() {
        if (mDialog?.isShowing ?: false)
            mDialog?.cancel()
    }

    interface ClickListener {
        fun onClickListener(time: Long, title: String)
    }
}
