package forecast.io.weather

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import com.google.gson.Gson
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.Aqi
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.HourForecast
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.smartforecasts.BuildSmartForecastActivity
import forecast.io.weather.smartforecasts.ConditionType
import forecast.io.weather.smartforecasts.ListSmartForecastActivity
import forecast.io.weather.smartforecasts.RangeCondition
import forecast.io.weather.smartforecasts.SmartForecast
import forecast.io.weather.smartforecasts.SmartForecastDb
import forecast.io.weather.smartforecasts.SmartForecastJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SmartForecastTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun day(date: String, low: Int, high: Int, rain: Int, cloud: Int, wind: Int): DayForecast = Gson().fromJson(
        """{"Date":"$date","Temperature":{"Minimum":{"Value":$low},"Maximum":{"Value":$high}},
        "RealFeelTemperature":{"Minimum":{"Value":$low},"Maximum":{"Value":$high}},
        "Day":{"Icon":1,"LongPhrase":"Sunny","PrecipitationProbability":$rain,"CloudCover":$cloud,"Wind":{"Speed":{"Value":$wind}}}}""",
        DayForecast::class.java)

    /** The grid of the templates; the first click opens the builder with the template. */
    private fun openTemplates(): RecyclerView {
        val list = Robolectric.buildActivity(ListSmartForecastActivity::class.java,
            Intent(app, ListSmartForecastActivity::class.java)).setup().get()
        val grid = list.findViewById<RecyclerView>(R.id.listView)
        idleUntil { grid.adapter != null }
        return grid
    }

    @Test
    fun templateSavedForAPickedCityNotifiesOnlyWhenItsForecastMeetsIt() {
        val db = DatabaseHelper.getInstance(app)
        db.insertCity(City("sf-paris", "Paris", Country("FR", "France"), AdministrativeArea("Ile-de-France")), true)
        db.insertCity(City("sf-nice", "Nice", Country("FR", "France"), AdministrativeArea("Provence")), false)
        // No geo position: the job cannot ask the server and reads the stored forecast.
        val tomorrow = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time) + "T07:00:00+0100"
        db.insertForecastDays("sf-nice", listOf(day(tomorrow, 65, 80, 10, 20, 5)))
        db.insertForecastHours("sf-nice", listOf(Gson().fromJson("""{"DateTime":"$tomorrow"}""", HourForecast::class.java)))

        val grid = openTemplates()
        clickItem(grid, 0)
        val intent = shadowOf(grid.context as ListSmartForecastActivity).nextStartedActivity
        val build = Robolectric.buildActivity(BuildSmartForecastActivity::class.java, intent).setup().get()
        val name = build.findViewById<EditText>(R.id.actionName)
        assertEquals("Beach day", name.text.toString())
        assertEquals(6, build.findViewById<LinearLayout>(R.id.container).childCount) // 3 rows and their lines

        build.findViewById<TextView>(R.id.addLocation).performClick()
        val cities = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        clickItem(cities, db.getAllCity().indexOfFirst { it.key == "sf-nice" })
        assertEquals("Nice", build.findViewById<TextView>(R.id.addLocation).text.toString())

        val save = build.findViewById<Toolbar>(R.id.toolbar).menu
        name.setText("")
        save.performIdentifierAction(R.id.save, 0)
        assertEquals(app.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(build.isFinishing)
        name.setText("Sea")
        save.performIdentifierAction(R.id.save, 0)
        assertTrue(build.isFinishing)

        val request = JobManager.instance().getAllJobRequestsForTag(SmartForecastJob.TAG).single()
        val stored = SmartForecastDb.getInstance(app).get(request.extras.getLong(SmartForecastJob.DB_ID, -1))!!
        assertEquals("Sea", stored.title)
        val run = { JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null) }
        val manager = app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        manager.cancelAll()
        run()
        val posted = notifications.allNotifications.single()
        assertEquals("Sea", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Nice: Sunny", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Cloud cover above the template's 50: no notification.
        db.insertForecastDays("sf-nice", listOf(day(tomorrow, 65, 80, 10, 60, 5)))
        manager.cancelAll()
        run()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun eachFilterKeepsToItsBounds() {
        val d = day("", 60, 85, 30, 50, 15)
        fun match(type: ConditionType, min: Int, max: Int, aqi: Int = 0) = RangeCondition(type, min, max, 0, 0).getFilter()
            .matchCondition(d, Gson().fromJson("{}", HourForecast::class.java), Aqi(aqi, "", "", "", "", emptyList()))
        // The day's whole range must lie within the bounds, both inclusive.
        for (type in listOf(ConditionType.TEMPERATURE, ConditionType.REALFEEL)) {
            assertTrue(match(type, 60, 85))
            assertFalse(match(type, 61, 85))
            assertFalse(match(type, 60, 84))
        }
        // One value a day, both bounds inclusive.
        for ((type, value) in listOf(ConditionType.PRECIPITATION to 30, ConditionType.CLOUDCOVER to 50, ConditionType.WINDSPEED to 15)) {
            assertTrue(match(type, value, value))
            assertFalse(match(type, value + 1, 100))
            assertFalse(match(type, 0, value - 1))
        }
        // Only the upper bound counts for the air quality index.
        assertTrue(match(ConditionType.AQI, 50, 100, aqi = 100))
        assertTrue(match(ConditionType.AQI, 50, 100, aqi = 10))
        assertFalse(match(ConditionType.AQI, 0, 100, aqi = 101))
    }

    @Test
    fun assetsGiveFourTemplatesAndTheBuilderOffersTheOtherConditions() {
        val grid = openTemplates()
        val list = grid.context as ListSmartForecastActivity
        val templates = (0 until grid.adapter!!.itemCount).map {
            clickItem(grid, it)
            shadowOf(list).nextStartedActivity.getParcelableExtra<SmartForecast>(BuildSmartForecastActivity.EXTRA_SMART_FORECAST)!!
        }
        assertEquals(listOf("Beach day", "Running", "Picnic", "Cycling"), templates.map { it.title })
        templates.forEach { template ->
            assertNotEquals(0, template.iconId)
            assertEquals(3, template.conditions.size)
            template.conditions.forEach { assertTrue(it.min <= it.minAcceptable && it.minAcceptable <= it.maxAcceptable && it.maxAcceptable <= it.max) }
        }
        assertEquals(RangeCondition(ConditionType.TEMPERATURE, 60, 85, -20, 120), templates[0].conditions[0])

        // conditions.json holds the six conditions; the add dialog lists those the template lacks.
        val build = Robolectric.buildActivity(BuildSmartForecastActivity::class.java,
            Intent(app, BuildSmartForecastActivity::class.java).putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, templates[0])).setup().get()
        val add = build.findViewById<TextView>(R.id.addCondition)
        idleUntil {
            add.performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            (dialog.getRecyclerView().adapter!!.itemCount == 3).also { if (!it) dialog.dismiss() }
        }
        clickItem((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView(), 0)
        assertEquals(8, build.findViewById<LinearLayout>(R.id.container).childCount)
        assertEquals(app.getString(R.string.realfeel), build.findViewById<LinearLayout>(R.id.container).getChildAt(6)
            .findViewById<TextView>(R.id.label).text.toString())
    }

    @Test
    fun smartForecastCrossesTheIntentParcelWhole() {
        val sent = SmartForecast(7L, R.drawable.smart_forecast_beach, "Beach day",
            mutableListOf(RangeCondition(ConditionType.AQI, 0, 100, 0, 300), RangeCondition(ConditionType.WINDSPEED, 2, 15, 0, 60)))
        val parcel = Parcel.obtain()
        Intent().putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, sent).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val received = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(SmartForecast::class.java.classLoader) }
        assertEquals(sent, received.getParcelableExtra<SmartForecast>(BuildSmartForecastActivity.EXTRA_SMART_FORECAST))
        parcel.recycle()
    }
}
