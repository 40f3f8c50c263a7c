/*
 * Builds the settings screen: the activity sets up a toolbar and swaps a preference fragment into
 * its content container, and the fragment inflates the settings XML and wires each entry to stored
 * values. Each init step reads the current value through shared helper functions to fill a
 * summary, then installs a click or change listener that writes new values back. The frequency and
 * icon entries pass their own init method as the dialog callback, so the summary is rebuilt from
 * storage after a choice. The daily notification switch schedules or cancels both notification
 * jobs and turns the two time entries on or off.
 */
package forecast.io.weather.view.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.timePicker
import com.appsflyer.adx.feedback.FeedbackActivity
import forecast.io.weather.R
import forecast.io.weather.job.AfternoonNotificationJob
import forecast.io.weather.job.MorningNotificationJob
import forecast.io.weather.utils.getAfternoonTime
import forecast.io.weather.utils.getMorningTime
import forecast.io.weather.utils.getTimeUpdateWeatherCurrent
import forecast.io.weather.utils.setAfternoonTime
import forecast.io.weather.utils.setMorningTime
import forecast.io.weather.utils.setTimeSettings
import forecast.io.weather.utils.showDialogConfigIconNotification
import forecast.io.weather.utils.showDialogConfigUpdateFrequency
import forecast.io.weather.utils.typeIconNotification
import forecast.io.weather.view.widget.Time
import java.util.Calendar

/**
 * Only holds the toolbar and the fragment container; all settings logic lives in the nested
 * fragment.
 */
class WeatherPreferenceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_preference)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // toolbar navigation icon goes back
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Replace runs on every onCreate, including after recreation, so the container ends up
        // with one fresh fragment rather than a new one added over a restored one.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, WeatherPreferenceFragment())
            .commit()
    }

    /**
     * A nested class, not inner, so it keeps no reference to the activity and the fragment manager
     * can recreate it on its own.
     */
    class WeatherPreferenceFragment : PreferenceFragmentCompat() {

        /**
         * Lazy, so the context is read only on first use, after the fragment is attached.
         */
        private val config: SharedPreferences by lazy {
            PreferenceManager.getDefaultSharedPreferences(context!!)
        }

        /**
         * The XML must be inflated first, since every init method below looks up its preference by
         * key on the resulting screen.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.settings)
            initUnits()
            initUse24hFormat()
            initUpdateFrequency()
            initTimeDailyNotification()
            initIconNotification()
            initFeedback()
            initVersion()
        }

        /**
         * Units are edited in a separate activity rather than in place, and returning true marks
         * the click as handled.
         */
        private fun initUnits() {
            preferenceScreen.findPreference(
                "units"
            ).setOnPreferenceClickListener {
                startActivity(Intent(context!!, SettingUnitsActivity::class.java))
                true
            }
        }

        /**
         * The framework saves the switch value itself because the listener returns true; this
         * listener only mirrors it into the time-format setting, with true meaning 24-hour and
         * false meaning 12-hour.
         */
        private fun initUse24hFormat() {
            preferenceScreen.findPreference(
                "use_24h_format"
            ).setOnPreferenceChangeListener { preference, newValue ->
                if (newValue as Boolean) {
                    setTimeSettings(context!!, UnitTypeTime._24h)
                } else {
                    setTimeSettings(context!!, UnitTypeTime._12h)
                }
                true
            }
        }

        fun initUpdateFrequency() {
            val preference =
                preferenceScreen.findPreference("update_frequency")
            val labels = resources.getStringArray(R.array.update_frequency)
            val values = resources.getStringArray(R.array.update_frequency_value)
            // The labels and values arrays are parallel, so if the stored frequency matches the
            // third values entry, the third label is shown. Both arrays must keep the same length
            // and order.
            preference.summary =
                labels[values.indexOf(getTimeUpdateWeatherCurrent(context!!).toString())]
            preference.setOnPreferenceClickListener {
                // Passing this method as the callback rebuilds the summary and listener from the
                // newly stored frequency.
                showDialogConfigUpdateFrequency(context!!) {
                    initUpdateFrequency()
                }
                true
            }
        }

        fun initIconNotification() {
            val preference =
                preferenceScreen.findPreference("icon_status_bar")
            val labels = context!!.resources.getStringArray(R.array.settings_icon_notification)
            // The stored icon type is used directly as an index into the labels, so its values
            // must match the array positions.
            preference.summary = labels[typeIconNotification]
            preference.setOnPreferenceClickListener {
                showDialogConfigIconNotification(context!!) {
                    initIconNotification()
                }
                true
            }
        }

        private fun initTimeDailyNotification() {
            val preferenceDaily = preferenceScreen.findPreference(
                "daily_notification"
            )
            val preferenceMorning = preferenceScreen.findPreference(
                "time_daily_notification_morning"
            )
            val preferenceAfternoon = preferenceScreen.findPreference(
                "time_daily_notification_afternoon"
            )
            // Turning the switch on reschedules both jobs from their stored times, and turning it
            // off cancels both. The two time entries are enabled only while the switch is on.
            preferenceDaily.setOnPreferenceChangeListener { preference, newValue ->
                if (newValue as Boolean) {
                    MorningNotificationJob.resetSchedule(context!!)
                    AfternoonNotificationJob.resetSchedule(context!!)
                    preferenceMorning!!.isEnabled = true
                    preferenceAfternoon!!.isEnabled = true
                } else {
                    MorningNotificationJob.cancelJob()
                    AfternoonNotificationJob.cancelJob()
                    preferenceMorning!!.isEnabled = false
                    preferenceAfternoon!!.isEnabled = false
                }
                true
            }
            preferenceMorning.summary = getTimeLabel(getMorningTime(context!!))
            preferenceMorning.setOnPreferenceClickListener {
                val dialog = MaterialDialog(context!!)
                dialog.show {
                    val timeMorning = getMorningTime(context)
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, timeMorning.hour)
                    calendar.set(Calendar.MINUTE, timeMorning.minute)
                    // The picker starts at the stored time, read again on each tap.
                    timePicker(currentTime = calendar) { _, time ->
                        setMorningTime(
                            context,
                            time.get(Calendar.HOUR_OF_DAY),
                            time.get(Calendar.MINUTE)
                        )
                        // The summary is read back from storage rather than taken from the picked
                        // value, so it shows what was actually saved.
                        preferenceMorning.summary = getTimeLabel(getMorningTime(context))

                        //update job scheduler
                        MorningNotificationJob.resetSchedule(context)
                    }
                }
                true
            }

            // The afternoon entry follows the same steps as the morning one, using its own stored
            // time and job.
            preferenceAfternoon.summary = getTimeLabel(getAfternoonTime(context!!))
            preferenceAfternoon.setOnPreferenceClickListener {
                val dialog = MaterialDialog(context!!)
                dialog.show {
                    val timeAfternoon = getAfternoonTime(context)
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, timeAfternoon.hour)
                    calendar.set(Calendar.MINUTE, timeAfternoon.minute)
                    timePicker(currentTime = calendar) { _, time ->
                        setAfternoonTime(
                            context,
                            time.get(Calendar.HOUR_OF_DAY),
                            time.get(Calendar.MINUTE)
                        )
                        preferenceAfternoon.summary = getTimeLabel(getAfternoonTime(context))

                        //update job scheduler
                        AfternoonNotificationJob.resetSchedule(context)
                    }
                }
                true
            }
        }

        /**
         * Pads each part to two digits when it is below 10, so 7 and 5 give "07:05" and 14 and 30
         * give "14:30". No 12-hour conversion happens here.
         */
        fun getTimeLabel(time: Time): String {
            val hour = if (time.hour < 10) "0${time.hour}" else time.hour
            val minute = if (time.minute < 10) "0${time.minute}" else time.minute
            return "${hour}:${minute}"
        }

        private fun initFeedback() {
            val preference = preferenceScreen.findPreference("feedback")
            preference.setOnPreferenceClickListener {
                context!!.startActivity(Intent(context!!, FeedbackActivity::class.java))
                true
            }
        }

        private fun initVersion() {
            val preference = preferenceScreen.findPreference("version")
            // The version summary is a fixed literal rather than being read from package info, so
            // it has to be changed here by hand.
            preference.summary = "1.39.0"
        }
    }
}
