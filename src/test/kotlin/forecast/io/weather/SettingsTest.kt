/*
 * Drives the settings screens, the daily-notification screen and the scheduled jobs under
 * Robolectric, with a WeatherServer started before and stopped after each test. Each test builds
 * an activity, clicks its views or the dialogs they open, and then checks what the preference
 * helpers, DatabaseHelper and JobManager hold. Jobs run in-process through JobProxy.Common rather
 * than through a scheduler. Dialogs are reached through ShadowDialog after the main looper is
 * idled. Units chosen on one screen are checked on another, so several tests rely on settings
 * being read back from storage when a screen is rebuilt.
 */
package forecast.io.weather

import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.appsflyer.adx.feedback.FeedbackActivity
import com.evernote.android.job.*
import com.evernote.android.job.util.JobCat
import com.google.gson.Gson
import forecast.io.weather.core.*
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.job.*
import forecast.io.weather.utils.*
import forecast.io.weather.view.activity.*
import forecast.io.weather.view.dialog.LocationDialog
import forecast.io.weather.view.widget.Time
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.WeatherServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use calls DatabaseHelper.getInstance again instead of holding the
     * instance from construction.
     */
    private val db get() = DatabaseHelper.getInstance(app)
    private val server = WeatherServer()
    /**
     * Every city built here is in the same country and area; the position is optional, and lyon is
     * built without one.
     */
    private fun city(key: String, name: String, geo: GeoPosition? = null) =
        City(key, name, Country("FR", "France"), AdministrativeArea("Ile-de-France"), geo)
    private val paris = city("paris", "Paris", GeoPosition(48.8566f, 2.3522f))

    @Before
    fun fresh() {
        // Runs before each test: the server is started and every job request is cancelled, so
        // pending() counts only what the test itself schedules.
        server.start()
        freshDatabase()
        JobManager.instance().cancelAll()
    }

    @After
    fun stop() = server.stop()

    /**
     * Lists the job requests still registered under a tag; tests check its size to see whether a
     * job is scheduled.
     */
    private fun pending(tag: String) = JobManager.instance().getAllJobRequestsForTag(tag)

    /**
     * Runs the request synchronously on the test thread through the library's common proxy and
     * returns its Job.Result, so the job's effects can be asserted on the next line.
     */
    private fun run(request: JobRequest) = JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)

    /** 68 F stored for the city. */
    private fun storeWeather(city: City) {
        // Builds a Metric/Imperial JSON pair: the first argument goes under Metric, the second
        // under Imperial.
        val v = { m: Float, i: Float -> """{"Metric":{"Value":$m},"Imperial":{"Value":$i}}""" }
        // The values are fixed, so a page or notification showing this city reads 68° in
        // Fahrenheit and 20° in Celsius.
        db.insertCurrentConditions(city.key, Gson().fromJson("""{"WeatherText":"Sunny","WeatherIcon":1,
            "Temperature":${v(20f, 68f)},"RealFeelTemperature":${v(20f, 68f)},"DewPoint":${v(10f, 50f)},
            "Wind":{"Direction":{"Localized":"N"},"Speed":${v(10f, 6f)}},"RelativeHumidity":50,
            "Pressure":${v(1013f, 29.92f)},"Visibility":${v(16f, 10f)}}""", CurrentForecast::class.java))
    }

    private fun latestDialog(): Dialog {
        // Pending main-looper work runs first, so a dialog shown from a posted callback is already
        // the latest one.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    private fun tapRow(list: RecyclerView, index: Int) {
        // A RecyclerView has no view holders until it is laid out. It is measured at a width of
        // 1000 with a zero, unspecified height spec so it sizes itself, then laid out at that
        // height before the row is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1000, list.measuredHeight)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The latest dialog is looked up again before each click, so a click that opens or replaces a
     * dialog is followed into it.
     */
    private fun dialogTap(vararg ids: Int) = ids.forEach { latestDialog().findViewById<View>(it).performClick() }

    /**
     * Runs WeatherPreferenceActivity through its full start-up and returns the preference fragment
     * it placed in R.id.content.
     */
    private fun preferences(): PreferenceFragmentCompat = Robolectric.buildActivity(WeatherPreferenceActivity::class.java)
        .setup().get().supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat

    @Test
    fun preferenceScreenStoresSettingsAndSchedulesTheDailyJobs() {
        val screen = preferences()
        val pref = { key: String -> screen.findPreference(key)!! }
        val started = { shadowOf(screen.activity).nextStartedActivity.component!!.className }

        pref("units").performClick()
        assertEquals(SettingUnitsActivity::class.java.name, started())
        // After one tap on use_24h_format, the stored time format is 12-hour.
        pref("use_24h_format").performClick()
        assertEquals(UnitTypeTime._12h, getTimeSettings(app))

        // The first tap turns daily notifications off: the morning time is disabled and no morning
        // job remains. The second tap turns them on again and schedules one afternoon job.
        pref("daily_notification").performClick()
        assertFalse(pref("time_daily_notification_morning").isEnabled)
        assertTrue(pending(MorningNotificationJob.TAG).isEmpty())
        pref("daily_notification").performClick()
        assertEquals(1, pending(AfternoonNotificationJob.TAG).size)

        pref("time_daily_notification_morning").performClick()
        val dialog = latestDialog() as MaterialDialog
        // Sets the picker to 7:05; the positive button then stores it, and the summary shows it
        // zero-padded.
        dialog.findViewById<TimePicker>(com.afollestad.materialdialogs.datetime.R.id.datetimeTimePicker).apply { hour = 7; minute = 5 }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(Time(7, 5), getMorningTime(app))
        assertEquals("07:05", pref("time_daily_notification_morning").summary)
        assertEquals(1, pending(MorningNotificationJob.TAG).size)

        pref("feedback").performClick()
        assertEquals(FeedbackActivity::class.java.name, started())
        assertEquals("1.39.0", pref("version").summary)
    }

    @Test
    fun preferenceDialogsStoreTheChoiceAndShowItAsSummary() {
        val screen = preferences()
        val pref = { key: String -> screen.findPreference(key)!! }
        // The frequency dialog is a list in which row 3 is the three-hour choice, stored in
        // milliseconds as 3 × 3600 × 1000 = 10800000.
        assertEquals("An hour", pref("update_frequency").summary)
        pref("update_frequency").performClick()
        tapRow((latestDialog() as MaterialDialog).getRecyclerView(), 3)
        assertEquals(10800000L, getTimeUpdateWeatherCurrent(app))
        assertEquals("3 hours", pref("update_frequency").summary)

        assertEquals("Conditions", pref("icon_status_bar").summary)
        pref("icon_status_bar").performClick()
        // Row 0 of the status-bar icon list is the temperature choice, read back through the
        // typeIconNotification property.
        tapRow((latestDialog() as MaterialDialog).getRecyclerView(), 0)
        assertEquals(SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE, typeIconNotification)
        assertEquals("Temperature", pref("icon_status_bar").summary)
    }

    /**
     * Collects every EventsBus value posted while it is registered, in the order they arrive.
     */
    class Events {
        val seen = mutableListOf<EventsBus>()
        @Subscribe fun on(event: EventsBus) { seen += event }
    }

    @Test
    fun unitsAreStoredPostedAndShownOnTheCityPageOnReturn() {
        db.insertCity(city("lyon", "Lyon"), false)
        storeWeather(city("lyon", "Lyon"))
        // The network is marked absent, and the page shows the 68° written by storeWeather.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        // Picks the page fragment whose "city" argument has the key lyon.
        val page = home.get().supportFragmentManager.fragments.first { it.arguments?.getParcelable<City>("city")?.key == "lyon" }
        val text = { id: Int -> page.requireView().findViewById<TextView>(id).text.toString() }
        assertEquals("68°", text(R.id.tvTempt))

        // Home is paused and stopped so that it comes back through restart and resume after the
        // unit changes, as when returning from settings.
        home.pause().stop()
        val events = Events().also { EventBus.getDefault().register(it) }
        val units = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        // Clicks option 1 in the temperature, distance and wind groups and option 3 in pressure;
        // the resulting units are asserted below.
        for ((group, index) in listOf(R.id.temptGroup to 1, R.id.distanceGroup to 1, R.id.windSpeedGroup to 1, R.id.pressureGroup to 3)) {
            units.findViewById<ViewGroup>(group).getChildAt(index).performClick()
        }
        EventBus.getDefault().unregister(events)
        // One event is posted per changed unit, in click order.
        assertEquals(listOf(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE, EventsBus.CHANGE_SETTING_UNIT_DISTANCE,
            EventsBus.CHANE_SETTING_UNIT_WIND_SPEED, EventsBus.CHANGE_SETTING_UNIT_PRESSURE), events.seen)
        assertEquals(listOf(UnitTemperature.C, UnitDistance.MI, UnitWindSpeed.mph, UnitPressure.BAR),
            listOf(getUnitTempt(app), unitDistance, getUnitWindSpeed(app), unitPressure))

        units.finish()
        home.restart().resume()
        ShadowLooper.idleMainLooper()
        // 9.9 mi and 6.21 mph match the Metric readings 16 km and 10 km/h converted (16 × 0.621 ≈
        // 9.94), so these fields are converted from the metric values.
        assertEquals(listOf("20°", "9.9 mi", "N 6.21mph"), listOf(text(R.id.tvTempt), text(R.id.tvVisibility), text(R.id.tvWind)))
        // Only the pressure's unit label is checked, not its value.
        assertTrue(text(R.id.tvPressure).endsWith(" bar"))
        val again = Robolectric.buildActivity(SettingUnitsActivity::class.java).setup().get()
        // A rebuilt units screen marks the stored choices as selected, and the older setting
        // screen shows the same wind unit.
        assertTrue(again.findViewById<ViewGroup>(R.id.windSpeedGroup).getChildAt(1).isSelected &&
            again.findViewById<ViewGroup>(R.id.pressureGroup).getChildAt(3).isSelected)
        assertEquals("mph", Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.tvUnitWindSpeed).text.toString())
    }

    @Test
    fun olderSettingScreenStoresEachDialogChoiceAndKeepsItsLabels() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
        val tap = { id: Int -> activity.findViewById<View>(id).performClick() }
        tap(R.id.btnUnitC)
        // Each option is picked inside the dialog and confirmed with btnOk; dialogTap follows both
        // clicks into the latest dialog.
        tap(R.id.updateFrequency); dialogTap(R.id.threeHoursButton, R.id.btnOk)
        val events = Events().also { EventBus.getDefault().register(it) }
        tap(R.id.unitWindSpeed); dialogTap(R.id.mph, R.id.btnOk)
        EventBus.getDefault().unregister(events)
        assertEquals(listOf(EventsBus.CHANE_SETTING_UNIT_WIND_SPEED), events.seen)
        // A cancelled pick leaves nothing behind for a later OK.
        tap(R.id.unitWindSpeed); dialogTap(R.id.nmh, R.id.btnCancel)
        tap(R.id.unitWindSpeed); dialogTap(R.id.btnOk)
        assertEquals("mph", activity.findViewById<TextView>(R.id.tvUnitWindSpeed).text.toString())
        // Choosing flickr stores false, as getTypeResourceImage shows below.
        tap(R.id.sourceImage); dialogTap(R.id.flickr, R.id.btnOk)
        tap(R.id.unitTypeTimer); dialogTap(R.id.rd12h, R.id.btnOk)
        assertEquals(listOf(UnitTemperature.C, 10800000L, UnitWindSpeed.mph, false, UnitTypeTime._12h),
            listOf(getUnitTempt(app), getTimeUpdateWeatherCurrent(app), getUnitWindSpeed(app), getTypeResourceImage(app), getTimeSettings(app)))
        // This row opens DailyNotifiActivity rather than a dialog.
        tap(R.id.dailyNotification)
        assertEquals(DailyNotifiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Opened again, the screen shows what was stored.
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(listOf("3 hours", "mph", "Flickr", "12h"), listOf(R.id.tvTimeUpdate, R.id.tvUnitWindSpeed,
            R.id.tvSourceImage, R.id.tvTypeTimer).map { again.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun dailyNotificationScreenTogglesJobsTimesAndCities() {
        // The cities are inserted as paris then lyon, so row 1 of the location list is lyon.
        db.insertCity(paris, false); db.insertCity(city("lyon", "Lyon"), false)
        val activity = Robolectric.buildActivity(DailyNotifiActivity::class.java).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }

        val tap = { id: Int -> activity.findViewById<View>(id).performClick() }
        tap(R.id.location)
        tapRow(latestDialog().findViewById(R.id.rvLocations), 1)
        dialogTap(R.id.btnOk)
        // Checking lyon and confirming subscribes only lyon, shows it as the location and
        // schedules a morning job.
        assertEquals(listOf("lyon"), db.getSubscribeCities().map { it.key })
        assertEquals("Lyon", text(R.id.tvLocation))
        assertEquals(1, pending(MorningNotificationJob.TAG).size)

        // btnTurnOn toggles. The first tap shows Off and leaves neither daily job; the second
        // schedules the afternoon job again.
        tap(R.id.btnTurnOn)
        assertEquals("Off", text(R.id.btnTurnOn))
        assertTrue(pending(MorningNotificationJob.TAG).isEmpty() && pending(AfternoonNotificationJob.TAG).isEmpty())
        tap(R.id.btnTurnOn)
        assertEquals(1, pending(AfternoonNotificationJob.TAG).size)

        tap(R.id.morning)
        // The dialog's TimePicker is set to 7:30, and btnSet stores it, shows it zero-padded and
        // schedules the morning job.
        latestDialog().findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 30 }
        dialogTap(R.id.btnSet)
        assertEquals("07:30", text(R.id.tvMorningTime))
        assertEquals(Time(7, 30), getMorningTime(app))
        assertEquals(1, pending(MorningNotificationJob.TAG).size)
    }

    @Test
    fun subscribedCityShowsCheckedAndTurningOffKeepsHomeFromScheduling() {
        db.insertCity(paris, false)
        // Paris is subscribed before the screen opens, so its row starts checked; the two taps
        // below uncheck it and check it again.
        db.toggleNotification(paris)
        val activity = Robolectric.buildActivity(DailyNotifiActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.location).performClick()
        val list = latestDialog().findViewById<RecyclerView>(R.id.rvLocations)
        tapRow(list, 0); tapRow(list, 0)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkLocation).isChecked)
        dialogTap(R.id.btnOk)
        assertEquals(listOf("paris"), db.getSubscribeCities().map { it.key })
        // The same dialog shown again keeps one check a city.
        val dialog = LocationDialog(activity, activity)
        // showDialog is called twice on one instance before the latest dialog's OK is clicked.
        repeat(2) { dialog.showDialog() }
        dialogTap(R.id.btnOk)
        assertEquals(listOf("paris"), db.getSubscribeCities().map { it.key })

        // Notifications are turned off first, so building HomeActivity afterwards schedules
        // neither daily job.
        activity.findViewById<View>(R.id.btnTurnOn).performClick()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(pending(MorningNotificationJob.TAG).isEmpty() && pending(AfternoonNotificationJob.TAG).isEmpty())
    }

    @Test
    fun dailyJobsNotifyTheCurrentCityWeatherAndComeBackNextDay() {
        // The shadow of the notification manager collects every notification posted during this
        // test.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // With no current city nothing is posted, and the job still comes back next day.
        MorningNotificationJob.resetSchedule(app)
        // single() fails unless resetSchedule left exactly one morning request.
        assertEquals(Job.Result.SUCCESS, run(pending(MorningNotificationJob.TAG).single()))
        assertTrue(posted.allNotifications.isEmpty())
        // After the run, the next request starts 24 × 3600 × 1000 = 86400000 ms later, the same
        // time the next day.
        assertEquals(24 * 3600 * 1000L, pending(MorningNotificationJob.TAG).single().startMs)

        db.updateCurrentCity(paris)
        MorningNotificationJob.resetSchedule(app)
        AfternoonNotificationJob.resetSchedule(app)
        assertEquals(Job.Result.SUCCESS, run(pending(MorningNotificationJob.TAG).single()))
        val morning = posted.allNotifications.single()
        // Paris has no storeWeather call, so its 61° is what the job fetched from the
        // WeatherServer for Paris's position.
        assertEquals("Paris 61°", shadowOf(morning).contentTitle)
        // The forecast days and current conditions read here were stored by the job's run, so the
        // job stores what it fetched before it notifies.
        assertEquals(db.getForecastDays("paris").first().day.longPhrase, shadowOf(morning).contentText)
        assertEquals(getIconMain(db.getCurrentForecastByCity("paris")!!.weatherIcon), morning.smallIcon.resId)
        assertEquals(HomeActivity::class.java.name, shadowOf(morning.contentIntent).savedIntent.component!!.className)
        assertEquals(24 * 3600 * 1000L, pending(MorningNotificationJob.TAG).single().startMs)

        // The server has no weather this far from its places: the stored one is shown.
        val nowhere = city("nowhere", "Nowhere", GeoPosition(0f, 0f))
        db.updateCurrentCity(nowhere)
        storeWeather(nowhere)
        // Only a Night phrase is stored, and the afternoon notification shows it as its text.
        db.insertForecastDays(nowhere.key, listOf(Gson().fromJson("""{"Night":{"LongPhrase":"Clear night"}}""", DayForecast::class.java)))
        // In temperature mode the small icon is the temperature drawable instead of the weather
        // icon.
        typeIconNotification = SETTING_ICON_NOTIFICATION_TYPE_TEMPERATURE
        run(pending(AfternoonNotificationJob.TAG).single())
        // The morning notification is still posted, so the afternoon one is the other
        // notification.
        val afternoon = posted.allNotifications.single { it != morning }
        assertEquals(listOf("Nowhere 68°", "Clear night"), listOf(shadowOf(afternoon).contentTitle, shadowOf(afternoon).contentText))
        assertEquals(R.drawable.ic_notification_temperature, afternoon.smallIcon.resId)
        assertEquals(168, afternoon.iconLevel)
    }

    @Test
    fun nextRunIsLaterTodayBeforeTheSetTimeElseTomorrow() {
        val now = Calendar.getInstance()
        // A time one hour ahead should first run in about 1 h. A time one hour back has already
        // passed today, so the run is about 23 h away, on the next day.
        for ((offset, delay) in listOf(1 to 1, -1 to 23)) {
            val at = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, offset) }
            setAfternoonTime(app, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            AfternoonNotificationJob.resetSchedule(app)
            val start = pending(AfternoonNotificationJob.TAG).single().startMs
            // One minute of slack either way, since only the hour and minute are stored.
            assertTrue("$offset h: $start", Math.abs(start - delay * 3600_000L) <= 60_000L)
        }
    }

    @Test
    fun homeSchedulesTheCurrentLocationJobThatRefreshesStoredWeather() {
        // Two hours in milliseconds: 2 × 3600 × 1000.
        setTimeUpdateWeatherCurrent(app, 7200000L)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Called again after home is built; single() below shows the request is not duplicated.
        CurrentLocationWeatherJob.scheduleJobIfNeed(app)
        val request = pending(CurrentLocationWeatherJob.TAG).single()
        // The job is periodic, and its interval is the stored update frequency.
        assertEquals(listOf(true, 7200000L), listOf(request.isPeriodic, request.intervalMs))
        assertEquals(1, pending(MorningNotificationJob.TAG).size)

        db.updateCurrentCity(paris)
        // Running it refreshes the current city's stored conditions from the WeatherServer, giving
        // 61 F for Paris.
        assertEquals(Job.Result.SUCCESS, run(request))
        assertEquals(61f, db.getCurrentForecastByCity(paris.key)!!.temperature.imperial.value)
    }
}
