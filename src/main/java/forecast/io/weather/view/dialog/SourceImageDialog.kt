/*
 * Shows a title-less dialog with flickr and unSplash radio buttons plus Cancel and Ok, and
 * pre-checks the button that matches the value getTypeResourceImage returns. Every member works
 * through mDialog, which stays null until showDialog runs, so the other members do nothing before
 * then. On Ok, the listener gets true only if unSplash is checked, and then the dialog is
 * cancelled. The class never stores the choice itself.
 */
package forecast.io.weather.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import forecast.io.weather.R
import forecast.io.weather.utils.getTypeResourceImage

/**
 * The class is the click listener for all four views, but radio clicks match no branch in onClick,
 * so a selection only counts when Ok is pressed.
 */
class SourceImageDialog(var mContext: Context, var listener: OnSourceImageChange) : View.OnClickListener {
    /**
     * Null until showDialog runs, and each showDialog call assigns a fresh Dialog.
     */
    private var mDialog: Dialog? = null

    fun showDialog() {
        mDialog = Dialog(mContext)
        if (mDialog != null)
            mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (mDialog != null)
            mDialog!!.setContentView(R.layout.dialog_source_image)

        // This must follow setContentView, because findViewById returns null until the layout is
        // set and then nothing would be checked.
        getDataFromCache(getTypeResourceImage(mContext))

        if (mDialog != null) {
            var tv: RadioButton? = mDialog!!.findViewById<RadioButton>(R.id.flickr)
            tv?.setOnClickListener(this)
        }
        if (mDialog != null) {
            var tv: RadioButton? = mDialog!!.findViewById<RadioButton>(R.id.unSplash)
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

    /**
     * true checks unSplash and false checks flickr, and the other button is left as the layout
     * defines it.
     */
    private fun getDataFromCache(isUnSplash: Boolean) {
        if (isUnSplash) {
            if (mDialog != null) {
                var rb = mDialog!!.findViewById<RadioButton>(R.id.unSplash)
                rb?.isChecked = true
            }
        } else {
            if (mDialog != null) {
                var rb = mDialog!!.findViewById<RadioButton>(R.id.flickr)
                rb?.isChecked = true
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> if (mDialog != null) {
                mDialog!!.cancel()
            }

            R.id.btnOk -> {
                if (mDialog != null) {
                    val rbUnSplash = mDialog!!.findViewById<RadioButton>(R.id.unSplash)
                    // The layout must contain unSplash, otherwise the !! throws
                    // NullPointerException.
                    if (rbUnSplash!!.isChecked) {
                        listener.onChange(true)
                    } else {
                        listener.onChange(false)
                    }
                } else {
                    listener.onChange(false)
                }
                if (mDialog != null) {
                    mDialog!!.cancel()
                }
            }
        }
    }

    /**
     * Stays false before showDialog and after any cancel.
     */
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

    interface OnSourceImageChange {
        fun onChange(isUnSplash: Boolean)
    }

}
