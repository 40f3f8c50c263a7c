/*
 * Shows a title-less dialog with a TimePicker preset to the given time, plus Cancel and Set
 * buttons. On Set, it reads the picker's hour and minute and sends them to the morning or
 * afternoon callback, as isMorning selects, and then cancels the dialog. From API 23 it uses the
 * hour and minute accessors, and on older versions it uses currentHour and currentMinute. The
 * values reach the listener as nullable Ints, which are null if the dialog or picker is missing.
 */
package forecast.io.weather.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TimePicker
import forecast.io.weather.R
import forecast.io.weather.view.widget.Time

/**
 * Both isMorning and time are vars and are read only when showDialog or onClick runs, so changing
 * them between calls changes what is shown or which callback fires.
 */
class TimerDialog(private var mContext: Context, var isMorning: Boolean, var time: Time, var listener: OnTimeChangeListener) : View.OnClickListener {

    private var mDialog: Dialog? = null

    fun showDialog() {
        mDialog = Dialog(mContext)
        if (mDialog != null)
            mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (mDialog != null)
            mDialog!!.setContentView(R.layout.dialog_timer)

        // hour/minute accessors exist on TimePicker only from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // TimePicker hours are in 0–23 form, so for example time.hour 14 and time.minute 5 set
            // the picker to 14:05.
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour = time.hour
        } else {
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour = time.hour
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute = time.minute
        } else {
            mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute = time.minute
        }
        // This only changes the display format, and the values written and read stay 0–23 either
        // way.
        mDialog?.findViewById<TimePicker>(R.id.timePicker)?.setIs24HourView(true)

        if (mDialog != null) {
            var btn = mDialog!!.findViewById<Button>(R.id.btnCancel)
            btn?.setOnClickListener(this)
        }
        if (mDialog != null) {
            var btn = mDialog!!.findViewById<Button>(R.id.btnSet)
            btn?.setOnClickListener(this)
        }

        if (mDialog != null) mDialog!!.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> if (mDialog != null) {
                mDialog!!.cancel()
            }

            // Example: with the picker at 7:30, isMorning true calls onTimeMorningChange(7, 30)
            // and false calls onTimeAfternoonChange(7, 30), because the hour itself is not checked
            // against morning or afternoon.
            R.id.btnSet -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isMorning){
                        listener.onTimeMorningChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute)
                    }else{
                        listener.onTimeAfternoonChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.hour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.minute)
                    }
                } else {
                    if (isMorning){
                        listener.onTimeMorningChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute)
                    }else{
                        listener.onTimeAfternoonChange(mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentHour,mDialog?.findViewById<TimePicker>(R.id.timePicker)?.currentMinute)
                    }
                }
                // The listener has already received the values by this point, so closing the
                // dialog afterwards loses nothing.
                if (mDialog != null) {
                    mDialog!!.cancel()
                }
            }
        }
    }

    /**
     * The parameters are nullable because they come from safe-call chains on mDialog and the
     * picker.
     */
    interface OnTimeChangeListener {
        fun onTimeMorningChange(hourOfDay: Int?, minute: Int?)
        fun onTimeAfternoonChange(hourOfDay: Int?, minute: Int?)
    }

    val isShowing: Boolean
        get() {
            if (mDialog != null && mDialog!!.isShowing) {
                return true
            }
            return false
        }

    /**
     * Does nothing before showDialog or once the dialog is hidden.
     */
    fun cancel() {
        if (mDialog != null && mDialog!!.isShowing) {
            if (mDialog != null) {
                mDialog!!.cancel()
            }
        }
    }

}
