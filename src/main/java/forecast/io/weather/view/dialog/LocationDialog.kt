package forecast.io.weather.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.view.adapter.DailyNotifiAdapter

/**
 * Class Dialog
 */
class LocationDialog(private val mContext: Context, private val listener: ItemClickListener) : View.OnClickListener, ItemClickListener {

    // Dialog instance
    private var mDialog: Dialog? = null

    // Database helper
    private lateinit var mHelper: DatabaseHelper

    // List city
    private var mCityList: MutableList<City> = ArrayList()

    // Adapter instance
    private lateinit var mAdapter: DailyNotifiAdapter

    // Check list
    private val mCheckList = ArrayList<Boolean>()

    /**
     * Method to init dialog.
     */
    fun showDialog() {
        // Each call rebuilds the dialog, reloads cities from the database and rebuilds their check
        // states.
        mDialog = Dialog(mContext)
        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_location)
        mDialog?.findViewById<Button>(R.id.btnCancel)?.setOnClickListener(this)
        mDialog?.findViewById<Button>(R.id.btnOk)?.setOnClickListener(this)
        mHelper = DatabaseHelper(mContext)
        setAdapter()
        mDialog?.show()
    }

    /**
     * Method to init check list.
     */
    private fun initCheckList() {
        // Cleared first, since the dialog can be shown again and the states follow mCityList.
        mCheckList.clear()
        for (city in mCityList) {
            // Checked when the stored notification entry for this city's key equals the city.
            mCheckList.add(mHelper.getCityNotification(city.key) == city)
        }
    }

    /**
     * Method to init city list.
     */
    private fun initCityList() {
        mCityList = mHelper.listCity()
    }

    /**
     * Method to init or set adapter to recycler view
     */
    private fun setAdapter() {
        initCityList()
        // Check states are built from mCityList, so the cities must load first.
        initCheckList()

        mAdapter = DailyNotifiAdapter(mContext, mCityList, mCheckList, this)
        mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.layoutManager = LinearLayoutManager(mContext)
        mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.adapter = mAdapter

        // Past six cities the list gets a fixed height in pixels below the title, so it scrolls
        // instead of stretching the dialog.
        if (mCityList.size > 6) {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 640)
            params.setMargins(0, 8, 0, 8)
            params.addRule(RelativeLayout.BELOW, R.id.tvTitle)
            mDialog?.findViewById<RecyclerView>(R.id.rvLocations)?.layoutParams = params
        }
    }

    override fun onItemClick(position: Int) {
        mCheckList[position] = !mCheckList[position]
        mAdapter.resetList(mCheckList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                // Cancel writes nothing to the database.
                mDialog?.cancel()
            }
            R.id.btnOk -> {
                var i = 0
                // Entry i of mCheckList is read against mCityList[i], so both lists must keep the
                // same order.
                for (check in mCheckList) {
                    val isExist = mHelper.getCityNotification(mCityList[i].key) != null

                    // Only cities whose check state differs from whether a notification row exists
                    // go to toggleNotification and are reported by index; unchanged rows are left
                    // alone.
                    if ((check && !isExist) || (!check && isExist)) {
                        mHelper.toggleNotification(mCityList[i])
                        listener.onItemClick(i)
                    }
                    i++
                }
                mDialog?.cancel()
            }
        }
    }

    /**
     *  Method to check if dialog is showing.
     *
     * @return true if dialog is showing, false otherwise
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
}
