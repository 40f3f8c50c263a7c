/*
 * Shows a dialog offering two image sources and reports the user's choice to the given listener.
 * showDialog builds a fresh Dialog and makes this object the click handler of both buttons.
 * onClick then passes GALLERY or ONLINE to listener.onItemClick, using that callback's position
 * argument as a choice code, and closes the dialog. isShowing returns false and cancel does
 * nothing before showDialog has run, because both go through the nullable mDialog.
 */
package forecast.io.weather.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import forecast.io.weather.R
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.view.adapter.DailyNotifiAdapter

class ChooseImageDialog(private val mContext: Context, private val listener: ItemClickListener) : View.OnClickListener, ItemClickListener {

    // Dialog instance
    private var mDialog: Dialog? = null

    // Adapter instance
    private lateinit var mAdapter: DailyNotifiAdapter

    // Check list
    private val mCheckList = ArrayList<Boolean>()

    /**
     * Method to init dialog.
     */
    fun showDialog() {
        // Each call creates a new Dialog and replaces the reference, so isShowing and cancel only
        // see the latest one.
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_choose_image)
        mDialog?.findViewById<Button>(R.id.btnGallery)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOnline)?.setOnClickListener(this)
        mDialog?.show()
    }

    /**
     *  Method to check if dialog is showing.
     *
     * @return true if dialog is showing, false otherwise.
     */
    val isShowing: Boolean get() {
        return mDialog?.isShowing ?: false
    }

    /**
     * Method to cancel dialog.
     */
    fun cancel() {
        if (mDialog?.isShowing == true) {
            mDialog?.cancel()
        }
    }

    override fun onItemClick(position: Int) {
        mCheckList[position] = !mCheckList[position]
        mAdapter.resetList(mCheckList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnGallery -> {
                // For example, a tap on btnGallery calls listener.onItemClick(101), so the code
                // arrives where a list position normally would.
                listener.onItemClick(GALLERY)
                mDialog?.cancel()
            }
            R.id.btnOnline -> {
                listener.onItemClick(ONLINE)
                mDialog?.cancel()
            }
        }
    }

    companion object {
        val GALLERY = 101
        val ONLINE = 102
    }
}
