/*
 * Lets the user switch the daily morning and afternoon weather notifications on or off, pick each
 * time, and choose locations. initView formats the times that initData loads, so initData has to
 * run first. TimerDialog reports a new time through the OnTimeChangeListener callbacks, which save
 * it and reset that job's schedule. LocationDialog reports back through onItemClick. Any dialog
 * still showing is cancelled on stop and on destroy.
 */
package forecast.io.weather.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import forecast.io.weather.R
import forecast.io.weather.core.City
import forecast.io.weather.helper.ItemClickListener
import forecast.io.weather.job.AfternoonNotificationJob
import forecast.io.weather.job.MorningNotificationJob
import forecast.io.weather.utils.getAfternoonTime
import forecast.io.weather.utils.getMorningTime
import forecast.io.weather.utils.getStatusNotification
import forecast.io.weather.utils.setAfternoonTime
import forecast.io.weather.utils.setMorningTime
import forecast.io.weather.utils.setStatusNotification
import forecast.io.weather.view.base.BaseActivity
import forecast.io.weather.view.dialog.LocationDialog
import forecast.io.weather.view.dialog.TimerDialog
import forecast.io.weather.view.widget.Time
import java.util.Locale

class DailyNotifiActivity: BaseActivity(), ItemClickListener, TimerDialog.OnTimeChangeListener {
    /**
     * Holds whichever list was loaded last: all stored cities when the location row is tapped, or
     * the subscribed cities in initCity.
     */
    private var mCityList: MutableList<City> = mutableListOf()
    /**
     * Set in initData and reloaded from storage before each picker opens; the time callbacks do
     * not update it.
     */
    private lateinit var mMorningTime: Time
    private lateinit var mAfternoonTime: Time
    /**
     * Kept so dialogCancel can close whichever dialog was opened last.
     */
    private var mPickerDialog: TimerDialog? = null
    private var mLocationDialog: LocationDialog? = null

    override fun getLayoutResId(): Int = R.layout.activity_daily_notifi

    private fun initToolbar(){
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar.title = getString(R.string.daily_notification)
        mToolbar.navigationIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_back_white_24dp)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initData() {
        mMorningTime = getMorningTime(mActivity)
        mAfternoonTime = getAfternoonTime(mActivity)
    }

    override fun initView() {
        initToolbar()
        // Zero-padded to two digits, so 7 hours and 5 minutes shows as 07:05.
        findViewById<TextView>(R.id.tvMorningTime).text = String.format(Locale.getDefault(), "%02d:%02d", mMorningTime.hour, mMorningTime.minute)
        findViewById<TextView>(R.id.tvAfternoonTime).text = String.format(Locale.getDefault(), "%02d:%02d", mAfternoonTime.hour, mAfternoonTime.minute)
        // setButtonTurnOn also stores the status, so this writes the saved value back unchanged.
        if(getStatusNotification(mActivity)) {
            setButtonTurnOn(true)
        }else{
            setButtonTurnOn(false)
        }

        findViewById<Button>(R.id.btnTurnOn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The button's label doubles as the on/off state. While it shows on, a tap cancels
                // both jobs, and while it shows off, a tap reschedules both. A label matching
                // neither string does nothing.
                when(findViewById<Button>(R.id.btnTurnOn).text){
                    getString(R.string.on) -> {
                        MorningNotificationJob.cancelJob()
                        AfternoonNotificationJob.cancelJob()
                        setButtonTurnOn(false)
                    }
                    getString(R.string.off) -> {
                        MorningNotificationJob.resetSchedule(this@DailyNotifiActivity)
                        AfternoonNotificationJob.resetSchedule(this@DailyNotifiActivity)
                        setButtonTurnOn(true)
                    }
                }
            }
        })
        findViewById<RelativeLayout>(R.id.morning).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Both times are reloaded because the change callbacks save new times without
                // updating these fields, so the picker opens on the saved value.
                mMorningTime = getMorningTime(mActivity)
                mAfternoonTime = getAfternoonTime(mActivity)
                showTimePickerDialog(mMorningTime, true)
            }
        })
        findViewById<RelativeLayout>(R.id.afternoon).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mMorningTime = getMorningTime(mActivity)
                mAfternoonTime = getAfternoonTime(mActivity)
                showTimePickerDialog(mAfternoonTime, false)
            }
        })
        findViewById<RelativeLayout>(R.id.location).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Checks all stored cities, not only subscribed ones, to decide whether the
                // location dialog has anything to offer.
                mCityList = mHelper.listCity()
                if(mCityList.isEmpty()) Toast.makeText(mActivity, getString(R.string.city_list_empty), Toast.LENGTH_SHORT).show()
                else {
                    mLocationDialog = LocationDialog(mActivity, this@DailyNotifiActivity)
                    // A failure to show the dialog is only logged and the row stays as it was.
                    try {
                        mLocationDialog?.showDialog()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        initCity()
    }

    /**
     * Rebuilds the location label from the subscribed cities joined with commas, so cities A and B
     * show as "A, B". With no subscribed cities the prompt text stays.
     */
    private fun initCity() {
        findViewById<TextView>(R.id.tvLocation).text = getString(R.string.choose_location)
        mCityList = mHelper.getSubscribeCities()
        for (city in mCityList) {
            val location = findViewById<TextView>(R.id.tvLocation)
            // The first city replaces the prompt text, and each later one is appended after a
            // comma.
            if (location.text.toString() == getString(R.string.choose_location)) location.text = city.localizedName
            else location.text = """${location.text}, ${city.localizedName}"""
        }
    }
    /**
     * Updates the label, the stored status and the background together, and shows the timer and
     * location rows only while notifications are on.
     */
    private fun setButtonTurnOn(enable: Boolean){
        if(!enable){
            findViewById<Button>(R.id.btnTurnOn).apply {
                text = getString(R.string.off)
                setStatusNotification(mActivity, false)
                background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_grey)
            }
            findViewById<RelativeLayout>(R.id.timer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.location).visibility = View.GONE
        }
        else {
            findViewById<Button>(R.id.btnTurnOn).apply {
                text = getString(R.string.on)
                setStatusNotification(mActivity, true)
                background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_blue)
            }
            findViewById<RelativeLayout>(R.id.timer).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.location).visibility = View.VISIBLE
        }
    }
    /**
     * The new dialog replaces the reference in mPickerDialog, and errors while showing it are only
     * logged.
     */
    private fun showTimePickerDialog(time: Time, isMorning: Boolean) {
        mPickerDialog = TimerDialog(mActivity, isMorning, time, this)
        try {
            mPickerDialog?.showDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the time before resetting the morning job's schedule. For example, 6 and 30 display as
     * 06:30.
     */
    override fun onTimeMorningChange(hourOfDay: Int?, minute: Int?) {
        findViewById<TextView>(R.id.tvMorningTime).text = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute)
        setMorningTime(mActivity, hourOfDay, minute)
        MorningNotificationJob.resetSchedule(this)
    }

    /**
     * Same steps as the morning callback, applied to the afternoon label, stored time and job.
     */
    override fun onTimeAfternoonChange(hourOfDay: Int?, minute: Int?) {
        findViewById<TextView>(R.id.tvAfternoonTime).text = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute)
        setAfternoonTime(mActivity, hourOfDay, minute)
        AfternoonNotificationJob.resetSchedule(this)
    }

    /**
     * Called from LocationDialog after a choice. It refreshes the label from the subscribed cities
     * and asks both jobs to schedule if needed.
     */
    override fun onItemClick(position: Int) {
        initCity()
        MorningNotificationJob.scheduleJobIfNeed(this)
        AfternoonNotificationJob.scheduleJobIfNeed(this)
    }

    /**
     * Closes any dialog that is showing when the activity leaves the screen.
     */
    override fun onStop() {
        dialogCancel()
        super.onStop()
    }

    override fun onDestroy() {
        dialogCancel()
        super.onDestroy()
    }
    /**
     * Only dialogs that are still showing are cancelled, so calling this from both onStop and
     * onDestroy is harmless.
     */
    private fun dialogCancel(){
        if(mPickerDialog != null){
            if(mPickerDialog!!.isShowing) mPickerDialog!!.cancel()
        }
        if(mLocationDialog != null){
            if(mLocationDialog!!.isShowing) mLocationDialog!!.cancel()
        }
    }
}
