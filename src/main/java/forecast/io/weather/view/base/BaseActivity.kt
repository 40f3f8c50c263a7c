package forecast.io.weather.view.base

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import forecast.io.weather.R
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.view.activity.HomeActivity

/**
 * Base for screens: inflates the layout, locks portrait, opens the database helper, then runs
 * initData before initView. Tracks one alert dialog.
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        // Class name TAG
        val TAG: String = HomeActivity::class.java.simpleName
    }

    // Activity instance
    protected lateinit var mActivity: Activity

    // Database helper for SQLite
    protected lateinit var mHelper: DatabaseHelper

    // Alert Dialog instance
    private var mAlertDialog: AlertDialog? = null

    /**
     * Abstract method to get layout resource id.
     *
     * @return layout resource id.
     */
    abstract fun getLayoutResId(): Int

    /**
     * Abstract method to init view.
     */
    abstract fun initView()

    /**
     * Abstract method to init data.
     */
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mActivity = this
        // Created before initData so subclasses can query the database there.
        mHelper = DatabaseHelper(mActivity)
        // Data is prepared first so initView can bind it; the views exist because setContentView
        // already ran.
        initData()
        initView()
    }

    /**
     * Method to request runtime permission.
     *
     * @param permission permission name.
     * @param rationale rationale message
     * @param requestCode request code.
     */
    protected fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        // True after an earlier denial the user did not block for good; explain first and request
        // only on OK. Cancel has no listener, so nothing is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            val dialogTitle = getString(R.string.permission_title_rationale)
            val dialogOnPositiveButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
                ActivityCompat.requestPermissions(this@BaseActivity, arrayOf(permission), requestCode)
            }
            val dialogPositiveButtonText = getString(R.string.ok)
            val dialogNegativeButtonText = getString(R.string.cancel)
            showAlertDialog(dialogTitle, rationale, dialogOnPositiveButtonClickListener, dialogPositiveButtonText, null, dialogNegativeButtonText)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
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
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        // A finishing activity has no window to show on, so the dialog is skipped.
        if (!mActivity.isFinishing) {
            mAlertDialog = builder.show()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the latest dialog is tracked; it is dropped when the screen leaves view and not
        // shown again on return.
        if (mAlertDialog != null)
            mAlertDialog!!.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mAlertDialog != null)
            mAlertDialog!!.cancel()
    }
}
