/*
 * Settings screen that shows the stored preferences (refresh interval, wind speed unit, timer
 * type, temperature unit, image source, app version) and lets the user change them. initView
 * builds four choice dialogs with this activity as their listener, fills each label from the
 * stored value and wires the rows and buttons. Each dialog reports back through one of the
 * listener callbacks below, which saves the value, updates its label and, for some settings, posts
 * an EventBus event so other screens can react. Temperature is switched directly by two buttons
 * rather than a dialog, and any dialog still open is cancelled in onStop and onDestroy.
 */
package forecast.io.weather.view.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.view.MenuItem

import androidx.core.content.ContextCompat

import forecast.io.weather.R
import forecast.io.weather.core.EventsBus
import forecast.io.weather.utils.getNameTimeSettings
import forecast.io.weather.utils.getNameUnitWindSpeed
import forecast.io.weather.utils.getTitleUpdateWeatherCurrent
import forecast.io.weather.utils.getTypeResourceImage
import forecast.io.weather.utils.getUnitTempt
import forecast.io.weather.utils.setUnSplashPhoto
import forecast.io.weather.utils.setTimeSettings
import forecast.io.weather.utils.setTimeUpdateWeatherCurrent
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.utils.setUnitWindSpeed
import forecast.io.weather.view.base.BaseActivity
import forecast.io.weather.view.dialog.SourceImageDialog
import forecast.io.weather.view.dialog.TypeTimerDialog
import forecast.io.weather.view.dialog.UpdateFrequencyDialog
import forecast.io.weather.view.dialog.WindSpeedUnitDialog

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity(), UpdateFrequencyDialog.ClickListener,
        WindSpeedUnitDialog.OnItemClickListener,
        SourceImageDialog.OnSourceImageChange,
        TypeTimerDialog.OnItemClickListener {

    /**
     * The dialogs stay null until initView runs; the click handlers use ?. and dialogCancel checks
     * for null, so nothing is shown or cancelled before then.
     */
    private var mUpdateFrequencyDialog: UpdateFrequencyDialog? = null
    private var mWindSpeedDialog: WindSpeedUnitDialog? = null
    private var mSourceImageDialog: SourceImageDialog? = null
    private var mTypeTimerDialog: TypeTimerDialog? = null

    override fun initView() {
        initToolbar()
        // Passing this activity as the callback means a choice in any dialog comes back through
        // onItemClick, onClickListener or onChange.
        mUpdateFrequencyDialog = UpdateFrequencyDialog(mActivity, this)
        mWindSpeedDialog = WindSpeedUnitDialog(mActivity, this)
        mSourceImageDialog = SourceImageDialog(mActivity, this)
        mTypeTimerDialog = TypeTimerDialog(mActivity, this)

        tvVersion.text = getVersionApp()

        tvTypeTimer.text = getNameTimeSettings(mActivity)
        tvTimeUpdate.text = getTitleUpdateWeatherCurrent(mActivity)
        tvUnitWindSpeed.text = getNameUnitWindSpeed(mActivity)

        // Only C is tested for, so any other stored unit highlights the F button.
        if (getUnitTempt(mActivity) == UnitTemperature.C) {
            setUnitC(true)
        } else {
            setUnitC(false)
        }

        // True maps to the Unsplash label, false to Flickr, matching setUnSplashImage.
        if (getTypeResourceImage(mActivity)) {
            setUnSplashImage(true)
        } else {
            setUnSplashImage(false)
        }

        // An exception while showing a dialog is printed and swallowed, leaving the screen
        // unchanged.
        sourceImage.setOnClickListener {
            try {
                mSourceImageDialog?.showDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The highlight is updated first, then the unit is saved and subscribers are told; the
        // event is posted even when F was already selected.
        btnUnitF.setOnClickListener {
            setUnitC(false)
            setUnitTempt(this, UnitTemperature.F)
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE)
        }

        btnUnitC.setOnClickListener {
            setUnitC(true)
            setUnitTempt(this, UnitTemperature.C)
            EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE)
        }

        dailyNotification.setOnClickListener {
            startActivity(Intent(mActivity, DailyNotifiActivity::class.java))
        }

        updateFrequency.setOnClickListener {
            try {
                mUpdateFrequencyDialog?.showDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        unitWindSpeed.setOnClickListener {
            try {
                mWindSpeedDialog?.showDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        unitTypeTimer.setOnClickListener {
            try {
                mTypeTimerDialog?.showDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun setUnSplashImage(isUnSplash: Boolean) {
        if (isUnSplash) {
            tvSourceImage.text = getString(R.string.unsplash)
        } else {
            tvSourceImage.text = getString(R.string.flickr)
        }
    }

    /**
     * True shows the right-hand C button in blue with F grey; false does the reverse, so exactly
     * one of the two buttons is blue.
     */
    private fun setUnitC(enable: Boolean) {
        if (enable) {
            btnUnitF.background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_left_grey)
            btnUnitC.background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_right_blue)
        } else {
            btnUnitF.background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_left_blue)
            btnUnitC.background = ContextCompat.getDrawable(mActivity, R.drawable.border_button_right_grey)
        }
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    private fun getVersionApp(): String {
        return try {
            this.mActivity.packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    private fun initToolbar() {
        toolbar.title = getString(R.string.settings)
        toolbar.navigationIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_back_white_24dp)
        // setSupportActionBar must run before supportActionBar is read, otherwise it is still null
        // and the up arrow is never enabled.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getLayoutResId(): Int = R.layout.activity_setting


    override fun initData() {


    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // The toolbar's up arrow arrives as android.R.id.home and is treated as back; the call
        // still falls through to the superclass, and a null item would throw at the !!.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Timer type choice: unlike the unit callbacks, a change here posts CHANGE_PHOTO_GALLERY
     * rather than a settings event.
     */
    override fun onItemClick(unitName: String, unit: UnitTypeTime) {
        if (unitName.isNotEmpty()) {
            setTimeSettings(mActivity, unit)
            tvTypeTimer.text = unitName
            EventBus.getDefault().post(EventsBus.CHANGE_PHOTO_GALLERY)
        }
    }

    override fun onItemClick(unitName: String, unit: UnitWindSpeed) {
        if (unitName.isNotEmpty()) {
            // The label text is stored along with the enum value, so the name shown later is the
            // same string as the chosen item.
            setUnitWindSpeed(mActivity, unitName, unit)
            tvUnitWindSpeed.text = unitName
            EventBus.getDefault().post(EventsBus.CHANE_SETTING_UNIT_WIND_SPEED)
        }
    }

    /**
     * An empty title is ignored. A valid choice stores the interval in milliseconds
     * as given and updates the label; no event is posted here.
     */
    override fun onClickListener(time: Long, title: String) {
        if (title.isNotEmpty()) {
            setTimeUpdateWeatherCurrent(mActivity, time)
            tvTimeUpdate.text = title
        }
    }

    /**
     * Cancelling here closes any dialog before the screen is hidden; the second call in onDestroy
     * finds nothing showing if onStop already ran.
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
     * Each dialog is cancelled only if it exists and is showing, so calling this before initView
     * or twice in a row does nothing extra.
     */
    private fun dialogCancel() {
        //UpdateFrequencyDialog
        if (this.mUpdateFrequencyDialog != null) {
            if (this.mUpdateFrequencyDialog!!.isShowing) {
                this.mUpdateFrequencyDialog!!.cancel()
            }
        }

        //WindSpeedUnitDialog
        if (this.mWindSpeedDialog != null) {
            if (this.mWindSpeedDialog!!.isShowing) {
                this.mWindSpeedDialog!!.cancel()
            }
        }

        //SourceImageDialog
        if (this.mSourceImageDialog != null) {
            if (this.mSourceImageDialog!!.isShowing) {
                this.mSourceImageDialog!!.cancel()
            }
        }

        //TypeTimerDialog
        if (this.mTypeTimerDialog != null) {
            if (this.mTypeTimerDialog!!.isShowing) {
                this.mTypeTimerDialog!!.cancel()
            }
        }
    }

    /**
     * The choice is saved before the label is updated; unlike the unit settings, no event is
     * posted.
     */
    override fun onChange(isUnSplash: Boolean) {
        setUnSplashPhoto(mActivity, isUnSplash)
        setUnSplashImage(isUnSplash)
    }
}
