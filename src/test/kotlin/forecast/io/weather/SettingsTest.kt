package forecast.io.weather

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.appsflyer.adx.feedback.FeedbackActivity
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.JobCat
import com.google.gson.Gson
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.EventsBus
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.job.AfternoonNotificationJob
import forecast.io.weather.job.CurrentLocationWeatherJob
import forecast.io.weather.job.MorningNotificationJob
import forecast.io.weather.utils.*
import forecast.io.weather.view.activity.*
import forecast.io.weather.view.widget.Time
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val jobs get() = JobManager.instance()
    private val paris = City("paris", "Paris", Country("FR", "France"), AdministrativeArea("Ile-de-France"))
    private val lyon = City("lyon", "Lyon", Country("FR", "France"), AdministrativeArea("Rhone"))

    @Before
    fun fresh() {
        // Both libraries keep one instance for the JVM; each test has its own app and files.
        DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, DatabaseHelper(app))
        jobs.cancelAll()
    }

    private fun pending(tag: String) = jobs.getAllJobRequestsForTag(tag)

    private fun storeWeather(city: City) {
        val db = DatabaseHelper.getInstance(app)
        val v = { m: Float, i: Float -> """{"Metric":{"Value":$m},"Imperial":{"Value":$i}}""" }
        db.insertCurrentConditions(city.key, Gson().fromJson("""{"WeatherText":"Sunny","WeatherIcon":1,
            "Temperature":${v(20f, 68f)},"RealFeelTemperature":${v(20f, 68f)},"DewPoint":${v(10f, 50f)},
            "Wind":{"Direction":{"Localized":"N"},"Speed":${v(10f, 6f)}},"RelativeHumidity":50,
            "Pressure":${v(1013f, 29.92f)},"Visibility":${v(16f, 10f)}}""", CurrentForecast::class.java))
    }

    private fun latestDialog(): Dialog {
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    /** Taps row [index] of a list in the latest dialog. */
    private fun tapRow(list: RecyclerView, index: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun dialogClick(id: Int) {
        latestDialog().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun preferenceScreenStoresSettingsAndSchedulesTheDailyJobs() {
        val activity = Robolectric.buildActivity(WeatherPreferenceActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        val pref = { key: String -> screen.findPreference(key)!! }

        pref("units").performClick()
        assertEquals(SettingUnitsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        pref("use_24h_format").performClick()
        assertEquals(UnitTypeTime._12h, getTimeSettings(app))

        pref("daily_notification").performClick()
        assertFalse(pref("time_daily_notification_morning").isEnabled)
        pref("daily_notification").performClick()
        assertEquals(1, pending(MorningNotificationJob.TAG).size)
        assertEquals(1, pending(AfternoonNotificationJob.TAG).size)

        pref("time_daily_notification_morning").performClick()
        val dialog = latestDialog() as MaterialDialog
        dialog.findViewById<TimePicker>(com.afollestad.materialdialogs.datetime.R.id.datetimeTimePicker).apply { hour = 7; minute = 5 }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(Time(7, 5), getMorningTime(app))
        assertEquals("07:05", pref("time_daily_notification_morning").summary)
        assertEquals(1, pending(MorningNotificationJob.TAG).size)

        pref("feedback").performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("1.39.0", pref("version").summary)
    }

    @Test
    fun preferenceDialogsStoreTheChoiceAndShowItAsSummary() {
        val activity = Robolectric.buildActivity(WeatherPreferenceActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        assertEquals("An hour", screen.findPreference("update_frequency").summary)
        screen.findPreference("update_frequency").performClick()
        tapRow((latestDialog() as MaterialDialog).getRecyclerView(), 3)
        assertEquals(10800000L, getTimeUpdateWeatherCurrent(app))
        assertEquals("3 hours", screen.findPreference("update_frequency").summary)

        assertEquals("Conditions", screen.findPreference("icon_status_bar").summary)
        screen.findPreference("icon_status_bar").performClick()
        tapRow((latestDialog() as MaterialDialog).getRecyclerView(), 0)
        assertEquals(SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE, typeIconNotification)
        assertEquals("Temperature", screen.findPreference("icon_status_bar").summary)
    }

    class Events {
        val seen = mutableListOf<EventsBus>()
        @Subscribe
        fun on(event: EventsBus) {
            seen += event
        }
    }

    @Test
    fun unitsAreStoredPostedAndShownOnTheCityPage() {
        DatabaseHelper.getInstance(app).insertCity(paris, false)
        storeWeather(paris)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val page = home.get().supportFragmentManager.fragments.first { it.arguments?.getParcelable<City>("city")?.key == "paris" }
        val tempt = page.requireView().findViewById<TextView>(R.id.tvTempt)
        assertEquals("68°", tempt.text)

        home.pause().stop()
        val events = Events().also { EventBus.getDefault().register(it) }
        val units = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        for ((group, index) in listOf(R.id.temptGroup to 1, R.id.distanceGroup to 1, R.id.windSpeedGroup to 1, R.id.pressureGroup to 3)) {
            (units.findViewById<android.view.ViewGroup>(group)).getChildAt(index).performClick()
        }
        EventBus.getDefault().unregister(events)
        assertEquals(listOf(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE, EventsBus.CHANGE_SETTING_UNIT_DISTANCE,
            EventsBus.CHANE_SETTING_UNIT_WIND_SPEED, EventsBus.CHANGE_SETTING_UNIT_PRESSURE), events.seen)
        assertEquals(UnitTemperature.C, getUnitTempt(app))
        assertEquals(listOf(UnitDistance.MI, UnitSpeed.MPH, UnitPressure.BAR), listOf(unitDistance, unitSpeed, unitPressure))

        units.finish()
        home.restart().resume()
        ShadowLooper.idleMainLooper()
        assertEquals("20°", tempt.text)
        assertTrue(page.requireView().findViewById<TextView>(R.id.tvPressure).text.endsWith(" bar"))
        assertEquals("6.2 mi", page.requireView().findViewById<TextView>(R.id.tvVisibility).text)
        // A new screen starts at the stored units.
        val again = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        assertTrue(again.findViewById<android.view.ViewGroup>(R.id.pressureGroup).getChildAt(3).isSelected)
    }

    @Test
    fun olderSettingScreenStoresEachDialogChoiceAndKeepsItsLabels() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java, android.content.Intent(app, SettingActivity::class.java)).setup().get()
        activity.findViewById<Button>(R.id.btnUnitC).performClick()
        assertEquals(UnitTemperature.C, getUnitTempt(app))
        activity.findViewById<View>(R.id.updateFrequency).performClick()
        dialogClick(R.id.threeHoursButton); dialogClick(R.id.btnOk)
        activity.findViewById<View>(R.id.unitWindSpeed).performClick()
        dialogClick(R.id.mph); dialogClick(R.id.btnOk)
        activity.findViewById<View>(R.id.sourceImage).performClick()
        dialogClick(R.id.flickr); dialogClick(R.id.btnOk)
        activity.findViewById<View>(R.id.unitTypeTimer).performClick()
        dialogClick(R.id.rd12h); dialogClick(R.id.btnOk)
        assertEquals(10800000L, getTimeUpdateWeatherCurrent(app))
        assertEquals(UnitWindSpeed.mph, getUnitWindSpeed(app))
        assertFalse(getTypeResourceImage(app))
        assertEquals(UnitTypeTime._12h, getTimeSettings(app))

        activity.findViewById<View>(R.id.dailyNotification).performClick()
        assertEquals(DailyNotifiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Opened again, the screen shows what was stored.
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val label = { id: Int -> again.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("3 hours", "mph", "Flickr", "12h"), listOf(label(R.id.tvTimeUpdate), label(R.id.tvUnitWindSpeed), label(R.id.tvSourceImage), label(R.id.tvTypeTimer)))
    }

    @Test
    fun dailyNotificationScreenTogglesJobsTimesAndCities() {
        val db = DatabaseHelper.getInstance(app)
        db.insertCity(paris, false); db.insertCity(lyon, false)
        val activity = Robolectric.buildActivity(DailyNotifiActivity::class.java).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }

        activity.findViewById<View>(R.id.location).performClick()
        tapRow(latestDialog().findViewById(R.id.rvLocations), 1)
        dialogClick(R.id.btnOk)
        assertEquals(listOf("lyon"), db.getSubscribeCities().map { it.key })
        assertEquals("Lyon", text(R.id.tvLocation))
        assertEquals(1, pending(MorningNotificationJob.TAG).size)

        activity.findViewById<View>(R.id.btnTurnOn).performClick()
        assertEquals("Off", text(R.id.btnTurnOn))
        assertTrue(pending(MorningNotificationJob.TAG).isEmpty() && pending(AfternoonNotificationJob.TAG).isEmpty())
        activity.findViewById<View>(R.id.btnTurnOn).performClick()
        assertEquals(1, pending(AfternoonNotificationJob.TAG).size)

        activity.findViewById<View>(R.id.morning).performClick()
        latestDialog().findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 30 }
        dialogClick(R.id.btnSet)
        assertEquals("07:30", text(R.id.tvMorningTime))
        assertEquals(Time(7, 30), getMorningTime(app))
        assertEquals(1, pending(MorningNotificationJob.TAG).size)
    }

    @Test
    fun citySubscriptionsShowCheckedAndTurningOffHoldsForTheSettingsScreen() {
        val db = DatabaseHelper.getInstance(app)
        db.insertCity(paris, false)
        db.insertNotification(paris)
        val activity = Robolectric.buildActivity(DailyNotifiActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.location).performClick()
        val row = latestDialog().findViewById<RecyclerView>(R.id.rvLocations)
        tapRow(row, 0); tapRow(row, 0)
        assertTrue(row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.CheckBox>(R.id.checkLocation).isChecked)
        dialogClick(R.id.btnOk)
        assertEquals(listOf("paris"), db.getSubscribeCities().map { it.key })

        activity.findViewById<View>(R.id.btnTurnOn).performClick()
        val prefs = Robolectric.buildActivity(WeatherPreferenceActivity::class.java).setup().get()
        val screen = prefs.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        assertFalse((screen.findPreference("daily_notification") as SwitchPreferenceCompat).isChecked)
    }

    private fun run(request: JobRequest) =
        JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)

    @Test
    fun dailyJobsNotifyTheCurrentCityWeatherAndComeBackNextDay() {
        DatabaseHelper.getInstance(app).updateCurrentCity(paris)
        storeWeather(paris)
        DatabaseHelper.getInstance(app).insertForecastDays(paris.key, listOf(Gson().fromJson(
            """{"Day":{"LongPhrase":"Sunny day"},"Night":{"LongPhrase":"Clear night"}}""", DayForecast::class.java)))
        MorningNotificationJob.resetSchedule(app)
        AfternoonNotificationJob.resetSchedule(app)

        assertEquals(com.evernote.android.job.Job.Result.SUCCESS, run(pending(MorningNotificationJob.TAG).single()))
        typeIconNotification = SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE
        run(pending(AfternoonNotificationJob.TAG).single())

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(2, posted.size)
        val (morning, afternoon) = posted.sortedBy { shadowOf(it).contentText.toString() != "Sunny day" }
        assertEquals("Paris 68°", shadowOf(morning).contentTitle)
        assertEquals(getIconMain(1), morning.smallIcon.resId)
        assertEquals("Clear night", shadowOf(afternoon).contentText)
        assertEquals(R.drawable.ic_notification_temperature, afternoon.smallIcon.resId)
        assertEquals(168, afternoon.iconLevel)
        assertEquals(HomeActivity::class.java.name, shadowOf(morning.contentIntent).savedIntent.component!!.className)
        // Each run leaves one request for the next day.
        assertEquals(24 * 3600 * 1000L, pending(MorningNotificationJob.TAG).single().startMs)
    }

    @Test
    fun nextRunIsLaterTodayBeforeTheSetTimeElseTomorrow() {
        val now = Calendar.getInstance()
        for ((offset, delay) in listOf(1 to 1, -1 to 23)) {
            val at = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, offset) }
            setMorningTime(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            MorningNotificationJob.resetSchedule(app)
            val start = pending(MorningNotificationJob.TAG).single().startMs
            assertTrue("$offset h: $start", Math.abs(start - delay * 3600_000L) <= 60_000L)
        }
    }

    @Test
    fun currentLocationJobIsPeriodicAtTheUpdateFrequencyOnce() {
        setTimeUpdateWeatherCurrent(app, 7200000L)
        CurrentLocationWeatherJob.scheduleJobIfNeed(app)
        CurrentLocationWeatherJob.scheduleJobIfNeed(app)
        val request = pending(CurrentLocationWeatherJob.TAG).single()
        assertTrue(request.isPeriodic)
        assertEquals(7200000L, request.intervalMs)
        assertEquals(com.evernote.android.job.Job.Result.SUCCESS, run(request))
    }
}
