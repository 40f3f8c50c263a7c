/*
 * Drives the home-screen widgets the way the launcher does. add() reads the provider's XML,
 * creates the widget, runs its configure activity and clicks a city row, then the tests read what
 * the shadow AppWidgetManager draws, which city the database holds for the widget id, and which
 * alarms AlarmManager holds. setUp gives each test an empty database with Paris as the current
 * city and London as a saved one, so the picker lists Paris at row 0 and London at row 1.
 * offline() stores fixed weather so the widgets draw from the database. Each id that add() creates
 * goes into ids, and tearDown deletes it.
 */
package forecast.io.weather

import android.app.Activity
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import forecast.io.weather.appwidgets.*
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.view.activity.UnitTemperature
import forecast.io.weather.view.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.WeatherServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a val: the test object is built before setUp, so a val would keep the instance
     * from before freshDatabase replaced it.
     */
    private val db get() = DatabaseHelper.getInstance(app)
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val paris = City("pl-paris-fr", "Paris", Country("FR", "France"), AdministrativeArea("Île-de-France"))
    private val london = City("pl-london-gb", "London", Country("GB", "United Kingdom"), AdministrativeArea("England"))
    private val server = WeatherServer()
    /**
     * Every widget id a test creates, so that tearDown can call onDeleted for each one.
     */
    private val ids = mutableListOf<Int>()
    /**
     * The nine widget sizes that the loops in the tests go through.
     */
    private val all = listOf(WidgetProvider11::class.java, WidgetProvider12::class.java, WidgetProvider13::class.java,
            WidgetProvider14::class.java, WidgetProvider21::class.java, WidgetProvider22::class.java,
            WidgetProvider23::class.java, WidgetProvider24::class.java, WidgetProvider31::class.java)

    @Before
    fun setUp() {
        // Must run first: the next lines already write through db.
        freshDatabase()
        server.start()
        db.updateCurrentCity(paris)
        db.insertCity(london, false)
    }

    /** Offline, the widget draws the weather stored for its city. */
    private fun offline() {
        // With no active network the providers cannot reach the server, so they draw only what
        // store() put in the database.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        store(paris.key, 68, "Sunny")
        store(london.key, 23, "Snow")
    }

    /** Removing the widgets, as the launcher does, unregisters their providers from EventBus. */
    @After
    fun tearDown() {
        // getAppWidgetProviderFor gives the provider instance that created the widget, so each
        // registered instance gets its own onDeleted.
        ids.forEach { widgets.getAppWidgetProviderFor(it).onDeleted(app, intArrayOf(it)) }
        server.stop()
    }

    private fun store(key: String, f: Int, text: String) {
        // The same measure serves every field. Imperial holds f and Metric is always 1, so a
        // widget in Fahrenheit shows f, as in "23°" for London.
        val v = """{"Metric":{"Value":1,"UnitType":17},"Imperial":{"Value":$f,"Unit":"F","UnitType":18}}"""
        db.insertCurrentConditions(key, Gson().fromJson("""{"WeatherText":"$text","WeatherIcon":1,"Temperature":$v,
            "RealFeelTemperature":$v,"RelativeHumidity":50,"Precip1hr":$v,"Wind":{"Direction":{"Degrees":90},"Speed":$v},
            "Visibility":$v,"Pressure":$v}""", CurrentForecast::class.java))
        // One forecast day from f - 5 to f + 5. For example, store(london.key, 23, ...) gives 18
        // to 28.
        db.insertForecastDays(key, Gson().fromJson("""[{"Temperature":{"Minimum":{"Value":${f - 5}},"Maximum":{"Value":${f + 5}}}}]""",
                Array<DayForecast>::class.java).toList())
    }

    /** Adds a widget as the launcher does: size and configure screen come from the provider's XML. */
    private fun add(provider: Class<out AppWidgetProvider>, row: Int, check: (RecyclerView) -> Unit = {}): Int {
        val info = app.packageManager.getReceiverInfo(ComponentName(app, provider), PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Moves the XML parser forward to the appwidget-provider tag, where initialLayout and
        // configure are read.
        while (info.name != "appwidget-provider") info.next()
        // The widget starts with the layout the provider declares, so text() finds the same view
        // ids as on a device.
        val id = widgets.createWidget(provider, info.getAttributeResourceValue(ANDROID, "initialLayout", 0))
        ids += id
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue(ANDROID, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // setup() takes the activity through create, start and resume, so the picker list is
        // filled before it is read.
        val pick = Robolectric.buildActivity(Class.forName(configure.component!!.className)
                .asSubclass(Activity::class.java), configure).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.tvDes)
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // check sees the rows before the click finishes the activity.
        check(list)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertTrue(pick.isFinishing)
        // The picker must return the same widget id it was given, or the launcher would not place
        // the widget.
        assertEquals(id, shadowOf(pick).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        return id
    }

    /**
     * null when the layout has no such view, and "" when the provider has not drawn it yet.
     */
    private fun text(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)?.text?.toString()

    @Test
    fun eachWidgetIsConfiguredWithPickedCityAndShowsItsWeatherFromServer() {
        for (provider in all) {
            // Row 0, the current city: without location permission the widget uses the stored one.
            val id = add(provider, 0)
            assertEquals(paris.key, db.findCityByWidget("$id")!!.key)
            // The first draw comes from the server in the background, so the loop idles the looper
            // until a temperature appears.
            waitUntil { text(id, R.id.tvTempt) != "" }
            // Each size shows the temperature, 61 F, not the feels-like 59.4 F.
            assertTrue(provider.simpleName, text(id, R.id.tvTempt)!!.startsWith("61°"))
            // let: some sizes have no city name view, and for those text() is null.
            text(id, R.id.tvCityName)?.let { assertTrue(provider.simpleName, it.startsWith("Paris")) }
            text(id, R.id.tvWeather)?.let { assertTrue(it.isNotEmpty()) }
        }
        // The city's photo is found on the server and stored.
        waitUntil { db.getLocationPhoto(paris.key).isNotEmpty() }
        assertTrue(db.getLocationPhoto(paris.key).startsWith(System.getProperty("forecast.server")!!))
        // A tap opens home.
        widgets.getViewFor(ids[0]).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun refreshAlarmIsSetAndRedrawsTheWidgetsCity() {
        offline()
        val id = add(WidgetProvider22::class.java, 1)
        assertEquals("23°", text(id, R.id.tvTempt))
        // single() also checks that exactly one alarm is set for the one widget.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        // The trigger time is not in the past and falls on a whole 30-second step. For example,
        // 1_000_020_000 passes and 1_000_010_000 fails.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 1000 && alarm.triggerAtTime % 30_000 == 0L)
        // London gets new weather before the alarm fires, so the redraw must read it again from
        // the database.
        store(london.key, 32, "Cloudy")
        // The alarm's broadcast reaches a new provider instance, as on a device.
        val provider = WidgetProvider22()
        // savedIntent is the broadcast that the alarm's PendingIntent would deliver.
        provider.onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Unregisters this extra instance, as tearDown does for the ones the launcher created.
        provider.onDeleted(app, intArrayOf(id))
        assertEquals("Cloudy", text(id, R.id.tvWeather))
        assertEquals("32°", text(id, R.id.tvTempt))
    }

    @Test
    fun widgetsOfOneSizeUpdatedTogetherFromTheServerShowEachItsOwnCity() {
        // Two widgets of the same size, one for each row, so they share one provider class.
        val both = intArrayOf(add(WidgetProvider22::class.java, 0), add(WidgetProvider22::class.java, 1))
        waitUntil { both.all { text(it, R.id.tvTempt) != "" } }
        // Redrawn in Celsius by one update of both: Paris 61 F, London 55 F.
        setUnitTempt(app, UnitTemperature.C)
        // One onUpdate call with both ids. Each widget must still look up its own city.
        WidgetProvider22().apply { onUpdate(app, AppWidgetManager.getInstance(app), both); onDeleted(app, both) }
        // Converted and truncated: (61 - 32) × 5/9 = 16.1 gives 16°, and (55 - 32) × 5/9 = 12.8
        // gives 12°.
        waitUntil { both.map { text(it, R.id.tvTempt) } == listOf("16°", "12°") }
        assertEquals(listOf("Paris", "London"), both.map { text(it, R.id.tvCityName) })
    }

    @Test
    fun widgetsOfOneSizeUpdatedTogetherShowOnlyTheirOwnCitysPhoto() {
        offline()
        // A small real PNG, so the widget can decode a bitmap from the stored path.
        val photo = File.createTempFile("paris", ".png").apply { deleteOnExit(); ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        db.updateLocationPhoto(paris.key, photo.path)
        // null when the ImageView holds no bitmap, which is how London's widget must stay.
        val image = { id: Int -> (widgets.getViewFor(id).findViewById<ImageView>(R.id.imgCity).drawable as? BitmapDrawable)?.bitmap }
        for (provider in listOf(WidgetProvider13::class.java, WidgetProvider14::class.java)) {
            // Paris, with a photo, and London, without one, updated together twice, as a pick's event does.
            val both = intArrayOf(add(provider, 0), add(provider, 1))
            // A new instance made by reflection, as the system does for each broadcast.
            val instance = provider.getDeclaredConstructor().newInstance()
            // The second pass checks that an update does not carry Paris's photo over to London's
            // widget.
            repeat(2) {
                instance.onUpdate(app, AppWidgetManager.getInstance(app), both)
                waitUntil { image(both[0]) != null }
                assertNull(image(both[1]))
            }
            instance.onDeleted(app, both)
        }
    }

    @Test
    fun pickerMarksCurrentCityAndWidgetsWithoutCityOrWeatherStayBlank() {
        offline()
        // Unconfigured widget: no city, nothing drawn, no alarm.
        val blank = widgets.createWidget(WidgetProvider11::class.java, R.layout.layout_widget_1_1)
        ids += blank
        assertNull(db.findCityByWidget("$blank"))
        assertEquals("", text(blank, R.id.tvTempt))
        // A city without stored weather, offline: stored for the widget, drawn later.
        db.insertCity(City("lima", "Lima", Country("PE", "Peru"), AdministrativeArea("Lima")), false)
        val id = add(WidgetProvider31::class.java, 2) { list ->
            val rows = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            assertEquals(listOf("Paris, France", "London, United Kingdom", "Lima, Peru"), rows.map { it.findViewById<TextView>(R.id.tvCity).text.toString() })
            // Only the current city's row shows the tvDes marker.
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.tvDes).visibility })
        }
        assertEquals("lima", db.findCityByWidget("$id")!!.key)
        assertEquals("", text(id, R.id.tvTempt))
        // Neither the blank widget nor Lima's widget drew weather, and no alarm is set for them.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun removingTheLastWidgetCancelsItsAlarm() {
        offline()
        for (provider in all) {
            add(provider, 1)
            assertEquals(provider.simpleName, 1, alarms.scheduledAlarms.size)
            // onDisabled runs as when the last widget is removed. Because the count drops back to
            // 0, the next size starts again from 0.
            widgets.getAppWidgetProviderFor(ids.last()).onDisabled(app)
            assertEquals(provider.simpleName, 0, alarms.scheduledAlarms.size)
        }
    }

    companion object {
        /**
         * The namespace of the android: attributes that add() reads from the provider's XML.
         */
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
