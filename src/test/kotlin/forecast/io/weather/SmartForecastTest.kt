/*
 * Tests smart forecasts: saved sets of range conditions on a day's weather that a SmartForecastJob
 * checks for a city, posting a notification when they are met. Tapping a template in the list
 * activity's grid starts BuildSmartForecastActivity with the template as an intent extra. There a
 * city is picked and rows are removed or added, and Save stores the result in SmartForecastDb and
 * schedules a job whose DB_ID extra names the stored row. Jobs are run in-process against a
 * WeatherServer. Further tests check each condition's filter on its own, the bundled templates,
 * and a Parcel round trip.
 */
package forecast.io.weather

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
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
import forecast.io.weather.core.GeoPosition
import forecast.io.weather.core.HourForecast
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.smartforecasts.BuildSmartForecastActivity
import forecast.io.weather.smartforecasts.ConditionType
import forecast.io.weather.smartforecasts.ListSmartForecastActivity
import forecast.io.weather.smartforecasts.RangeCondition
import forecast.io.weather.smartforecasts.SmartForecast
import forecast.io.weather.smartforecasts.SmartForecastDb
import forecast.io.weather.smartforecasts.SmartForecastJob
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.view.activity.UnitTemperature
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
import stubs.server.WeatherServer

@RunWith(RobolectricTestRunner::class)
class SmartForecastTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Measures and lays the list out at 1080 × 1920 so view holders exist. It then clicks the row
     * and idles the main looper so that posted work, such as starting an activity or showing a
     * dialog, has run.
     */
    private fun clickItem(list: RecyclerView, position: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The grid of the templates, once loaded. */
    private fun openTemplates(): RecyclerView {
        val list = Robolectric.buildActivity(ListSmartForecastActivity::class.java,
            Intent(app, ListSmartForecastActivity::class.java)).setup().get()
        val grid = list.findViewById<RecyclerView>(R.id.listView)
        // The grid gets its adapter only once the templates are loaded, so nothing can be clicked
        // before this returns.
        waitUntil { grid.adapter != null }
        return grid
    }

    /** Opens the template of the grid's position in the builder and picks the city there. */
    private fun buildFor(position: Int, cityKey: String): BuildSmartForecastActivity {
        val grid = openTemplates()
        clickItem(grid, position)
        // The started intent carries the chosen template and is replayed into a fresh builder
        // activity.
        val intent = shadowOf(grid.context as ListSmartForecastActivity).nextStartedActivity
        val build = Robolectric.buildActivity(BuildSmartForecastActivity::class.java, intent).setup().get()
        build.findViewById<TextView>(R.id.addLocation).performClick()
        val cities = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // The city dialog lists cities in getAllCity order, so the row index is the city's
        // position there.
        clickItem(cities, DatabaseHelper.getInstance(app).getAllCity().indexOfFirst { it.key == cityKey })
        return build
    }

    @Test
    fun templateSavedForACityNotifiesOnlyWhenTheServersForecastMeetsIt() {
        val server = WeatherServer()
        server.start()
        try {
            val db = DatabaseHelper.getInstance(app)
            db.insertCity(City("sf-ny", "New York", Country("US", "USA"), AdministrativeArea("NY"), GeoPosition(40.7128f, -74.006f)), false)
            db.insertCity(City("sf-paris", "Paris", Country("FR", "France"), AdministrativeArea("Ile-de-France"), GeoPosition(48.8566f, 2.3522f)), false)

            // "Running" keeps its air quality row only: New York's index (71) is within 0..100.
            val running = buildFor(1, "sf-ny")
            assertEquals("New York", running.findViewById<TextView>(R.id.addLocation).text.toString())
            val rows = running.findViewById<LinearLayout>(R.id.container)
            // Deleting row 0 twice removes the first two conditions and leaves the air-quality row
            // on top.
            repeat(2) { rows.getChildAt(0).findViewById<View>(R.id.delete).performClick() }
            assertEquals(app.getString(R.string.air_quality), rows.getChildAt(0).findViewById<TextView>(R.id.label).text.toString())
            val name = running.findViewById<EditText>(R.id.actionName)
            val save = running.findViewById<Toolbar>(R.id.toolbar).menu
            // An empty name makes Save show the name_not_empty toast and keep the activity open;
            // once a name is set, Save finishes it.
            name.setText("")
            save.performIdentifierAction(R.id.save, 0)
            assertEquals(app.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast())
            assertFalse(running.isFinishing)
            name.setText("Run")
            save.performIdentifierAction(R.id.save, 0)
            assertTrue(running.isFinishing)
            // The whole template in Paris: its lows (46..52 F) stay under the real feel's 60.
            val paris = buildFor(1, "sf-paris")
            // Saved unchanged, so this forecast keeps the title Running.
            paris.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
            assertTrue(paris.isFinishing)

            val manager = app.getSystemService(NotificationManager::class.java)
            // Earlier notifications are cleared so that single() below counts only what these jobs
            // post.
            manager.cancelAll()
            // Runs every smart forecast job and reads back the title of the SmartForecastDb row
            // that its DB_ID extra names.
            val titles = JobManager.instance().getAllJobRequestsForTag(SmartForecastJob.TAG).map { request ->
                JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)
                val id = request.extras.getLong(SmartForecastJob.DB_ID, -1)
                // Loaded with the id it is stored under, so saving it again updates that row.
                SmartForecastDb.getInstance(app).get(id)!!.also { assertEquals(id, it.id) }.title
            }
            assertEquals(setOf("Run", "Running"), titles.toSet())
            // Only Run met its conditions, so exactly one notification is posted; its text starts
            // with the city name.
            val posted = shadowOf(manager).allNotifications.single()
            assertEquals("Run", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("New York: "))
        } finally {
            server.stop()
        }
    }

    @Test
    fun temperatureBoundsSetInCelsiusAreComparedInCelsius() {
        val server = WeatherServer()
        server.start()
        // Clears smart forecast jobs left by other tests, so single() below finds only this one.
        JobManager.instance().cancelAllForTag(SmartForecastJob.TAG)
        try {
            setUnitTempt(app, UnitTemperature.C)
            val paris = City("sf-paris", "Paris", Country("FR", "France"), AdministrativeArea("Ile-de-France"), GeoPosition(48.8566f, 2.3522f))
            DatabaseHelper.getInstance(app).insertCity(paris, false)
            // Tomorrow's 52..66 F in Paris is 11..19 C.
            val mild = SmartForecast(0L, R.drawable.smart_forecast_beach, "Mild", mutableListOf(RangeCondition(ConditionType.TEMPERATURE, 10, 20, -20, 120)))
            SmartForecastDb.getInstance(app).insert(mild)
            // The city is passed by name here, with no builder screen involved; the job is then
            // run at once.
            SmartForecastJob.schedule(mild, city = paris)
            val request = JobManager.instance().getAllJobRequestsForTag(SmartForecastJob.TAG).single()
            JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)
            val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals("Mild", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        } finally {
            JobManager.instance().cancelAllForTag(SmartForecastJob.TAG)
            server.stop()
        }
    }

    @Test
    fun eachFilterKeepsToItsBounds() {
        // 60..85 F, feeling 58..88 F, rain 30 %, clouds 50 %, wind 15 mph.
        val d = Gson().fromJson("""{"Temperature":{"Minimum":{"Value":60},"Maximum":{"Value":85}},
            "RealFeelTemperature":{"Minimum":{"Value":58},"Maximum":{"Value":88}},
            "Day":{"PrecipitationProbability":30,"CloudCover":50,"Wind":{"Speed":{"Value":15}}}}""", DayForecast::class.java)
        // Builds a condition with the given acceptable bounds and outer limits 0..0, then tests it
        // against d, an empty hour and an Aqi with the given index. The passing cases show the
        // outer limits play no part in matching.
        fun match(type: ConditionType, min: Int, max: Int, aqi: Int = 0) = RangeCondition(type, min, max, 0, 0).getFilter()
            .matchCondition(d, Gson().fromJson("{}", HourForecast::class.java), Aqi(aqi, "", "", "", "", emptyList()))
        // The day's whole range must lie within the bounds, both inclusive.
        for ((type, low, high) in listOf(Triple(ConditionType.TEMPERATURE, 60, 85), Triple(ConditionType.REALFEEL, 58, 88))) {
            assertTrue(match(type, low, high))
            // 60..85 matches, but raising the low to 61 or lowering the high to 84 fails.
            assertFalse(match(type, low + 1, high))
            assertFalse(match(type, low, high - 1))
        }
        // One value a day, both bounds inclusive.
        for ((type, value) in listOf(ConditionType.PRECIPITATION to 30, ConditionType.CLOUDCOVER to 50, ConditionType.WINDSPEED to 15)) {
            // For example, rain 30 matches 30..30 but fails 31..100 and 0..29.
            assertTrue(match(type, value, value))
            assertFalse(match(type, value + 1, 100))
            assertFalse(match(type, 0, value - 1))
        }
        // Only the upper bound counts for the air quality index.
        assertTrue(match(ConditionType.AQI, 50, 100, aqi = 100))
        // An index of 10, below the lower bound 50, still matches.
        assertTrue(match(ConditionType.AQI, 50, 100, aqi = 10))
        assertFalse(match(ConditionType.AQI, 0, 100, aqi = 101))
    }

    @Test
    fun assetsGiveFourTemplatesAndTheBuilderOffersTheOtherConditions() {
        val grid = openTemplates()
        val list = grid.context as ListSmartForecastActivity
        // Clicks each template in turn and takes the SmartForecast from the intent each click
        // starts.
        val templates = (0 until grid.adapter!!.itemCount).map {
            clickItem(grid, it)
            shadowOf(list).nextStartedActivity.getParcelableExtra<SmartForecast>(BuildSmartForecastActivity.EXTRA_SMART_FORECAST)!!
        }
        assertEquals(listOf("Beach day", "Running", "Picnic", "Cycling"), templates.map { it.title })
        templates.forEach { template ->
            assertNotEquals(0, template.iconId)
            assertEquals(3, template.conditions.size)
            // Each condition's acceptable range lies inside its outer limits.
            template.conditions.forEach { assertTrue(it.min <= it.minAcceptable && it.minAcceptable <= it.maxAcceptable && it.maxAcceptable <= it.max) }
        }
        // The order is type, acceptable low and high, then outer low and high.
        assertEquals(RangeCondition(ConditionType.TEMPERATURE, 60, 85, -20, 120), templates[0].conditions[0])

        // conditions.json holds the six conditions; the add dialog lists those the template lacks.
        val build = Robolectric.buildActivity(BuildSmartForecastActivity::class.java,
            Intent(app, BuildSmartForecastActivity::class.java).putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, templates[0])).setup().get()
        val add = build.findViewById<TextView>(R.id.addCondition)
        // Clicks add until its dialog lists three conditions, dismissing any shorter list; six
        // conditions exist and the template already has three.
        waitUntil {
            add.performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            (dialog.getRecyclerView().adapter!!.itemCount == 3).also { if (!it) dialog.dismiss() }
        }
        clickItem((ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView(), 0)
        // After the add the container holds 8 children, and the child at index 6 is the new
        // realfeel row.
        assertEquals(8, build.findViewById<LinearLayout>(R.id.container).childCount)
        assertEquals(app.getString(R.string.realfeel), build.findViewById<LinearLayout>(R.id.container).getChildAt(6)
            .findViewById<TextView>(R.id.label).text.toString())
    }

    @Test
    fun smartForecastCrossesTheIntentParcelWhole() {
        val sent = SmartForecast(7L, R.drawable.smart_forecast_beach, "Beach day",
            mutableListOf(RangeCondition(ConditionType.AQI, 0, 100, 0, 300), RangeCondition(ConditionType.WINDSPEED, 2, 15, 0, 60)))
        val parcel = Parcel.obtain()
        // The whole Intent is written and read back, so the extra goes through real parcelling
        // rather than staying as an object reference.
        Intent().putExtra(BuildSmartForecastActivity.EXTRA_SMART_FORECAST, sent).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The extras class loader is set so the extras can recreate SmartForecast when read.
        val received = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(SmartForecast::class.java.classLoader) }
        assertEquals(sent, received.getParcelableExtra<SmartForecast>(BuildSmartForecastActivity.EXTRA_SMART_FORECAST))
        parcel.recycle()
    }
}
