/*
 * Gives fragments a shared base: onAttach keeps the host as an Activity, onCreateView inflates the
 * layout each subclass names, and showAlertDialog builds non-cancelable dialogs on that Activity.
 * The last dialog shown is held in mAlertDialog so that onStop and onDestroyView can cancel it,
 * and showAlertDialog relies on onAttach having run first.
 */
package forecast.io.weather.view.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import forecast.io.weather.view.activity.HomeActivity

abstract class BaseFragment : Fragment() {

    companion object {
        // Class name tag
        val TAG: String = HomeActivity::class.java.simpleName
    }

    // Parent activity
    protected lateinit var mActivity: Activity

    // Alert Dialog instance
    private var mAlertDialog: AlertDialog? = null

    /**
     * Abstract method to get layout resource id.
     *
     * @return layout resource id.
     */
    abstract fun getLayoutResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context is not an Activity, so this
        // fragment only works inside an Activity.
        mActivity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; container only supplies layout params.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    /**
     * Method to show alert dialog.
     *
     * @param title
     * @param message
     * @param onPositiveButtonClickListener
     * @param positiveText
     * @param onNegativeButtonClickListener
     * @param negativeText
     */
    protected fun showAlertDialog(title: String?, message: String?, onPositiveButtonClickListener: DialogInterface.OnClickListener?, positiveText: String, onNegativeButtonClickListener: DialogInterface.OnClickListener?, negativeText: String) {
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        // When the Activity is finishing, nothing is shown and mAlertDialog keeps whatever value
        // it had before.
        if (!mActivity.isFinishing) {
            mAlertDialog = builder.show()
        }
    }

    override fun onStop() {
        super.onStop()
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // it is closed here and in onDestroyView instead.
        if (mAlertDialog != null)
            mAlertDialog!!.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mAlertDialog != null)
            mAlertDialog!!.cancel()
    }
}
