/*
 * Runs home and the screens it opens under Robolectric, on a freshly reset database. A local
 * WeatherServer is started before and stopped after each test. Helpers place the device in London
 * with a GPS fix and location permission, launch home from the launcher intent, and pick the
 * current-location or saved-city page from the fragment manager. Most tests seed the database
 * first (current city, saved cities, stored conditions), then launch home, then use waitUntil to
 * let asynchronous loads finish before asserting on views and stored rows. Two tests set the
 * active network to null before launching home.
 */
package forecast.io.weather

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.core.view.GravityCompat
import com.google.gson.Gson
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.EventsBus
import forecast.io.weather.core.GeoPosition
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.view.activity.AddCityActivity
import forecast.io.weather.view.activity.DetailAirQualityActivity
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.activity.ListDayDetailActivity
import forecast.io.weather.view.activity.UnitTemperature
import forecast.io.weather.view.fragment.CityWeatherFragment
import forecast.io.weather.view.fragment.CurrentCityWeatherFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.server.WeatherServer
import java.io.File

/** Home's pages, adding a city, the menu, day details and air quality, on the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * JUnit creates a new test object for each test, so each test gets its own server instance.
     */
    private val server = WeatherServer()
    /**
     * Read on each access rather than captured once, so they follow whatever application and
     * database instance is current when called.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = DatabaseHelper.getInstance(app)
    /**
     * Unlike the cities built inline below, this one carries a GeoPosition. Its key pl-paris-fr is
     * what the stored forecast rows and photo are looked up by.
     */
    private val paris = City("pl-paris-fr", "Paris", Country("FR", "France"), AdministrativeArea(localizedName = "Île-de-France"), GeoPosition(48.8566f, 2.3522f))

    @Before
    fun startServer() {
        // Runs before the server starts, so each test begins from the cities and forecasts it
        // seeds itself.
        freshDatabase()
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun deviceInLondon() {
        // A GPS fix for central London; CurrentCityWeatherFragment tries the GPS provider's last
        // known location before the network one.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5072; longitude = -0.1276 })
        // Fine location alone is enough, because lastKnownLocation returns null only when both
        // fine and coarse are denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun home(): ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private fun page(home: HomeActivity, current: Boolean): Fragment =
        home.supportFragmentManager.fragments.first { it is CityWeatherFragment && (it is CurrentCityWeatherFragment) == current }

    /**
     * Fails if the fragment's view is not created yet or the id is not a TextView in it.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Waits for a saved city's page to show its weather and air quality. */
    private fun shownParisPage(): Pair<HomeActivity, Fragment> {
        // Inserted before home is launched, so the pager has a saved-city page for page(current =
        // false) to find.
        db.insertCity(paris, false)
        val home = home().get()
        val page = page(home, current = false)
        // The temperature and the air-quality block load asynchronously. Waiting for both lets
        // callers click layoutAqi and compare its texts.
        waitUntil { page.text(R.id.tvTempt).isNotBlank() && page.requireView().findViewById<View>(R.id.layoutAqi).visibility == View.VISIBLE }
        return home to page
    }

    @Test
    fun currentLocationPageShowsTheWeatherWhereTheDeviceIs() {
        // Nothing is seeded here, so the city shown has to come from the location lookup that
        // CurrentCityWeatherFragment runs.
        deviceInLondon()
        val page = page(home().get(), current = true)
        // Waits on the database as well as the view, because the fragment writes the found city
        // through updateCurrentCity before showing it.
        waitUntil { db.currentCity()?.localizedName == "London" && page.text(R.id.tvTempt).isNotBlank() }
        assertEquals("London", page.text(R.id.tvCityName))
        val key = db.currentCity()!!.key
        // Forecast rows are looked up by the key the location search produced, read back from the
        // database rather than assumed.
        assertNotNull(db.getCurrentForecastByCity(key))
        assertTrue(db.getForecastDays(key).isNotEmpty() && db.getForecastHours(key).isNotEmpty())
    }

    @Test
    fun currentLocationPageWithoutPermissionShowsTheStoredCurrentCity() {
        // No permission is granted in this test, so lastKnownLocation yields null and loadCity
        // stops after showing this stored city.
        db.updateCurrentCity(paris)
        val page = page(home().get(), current = true)
        waitUntil { page.text(R.id.tvTempt).isNotBlank() }
        assertEquals("Paris", page.text(R.id.tvCityName))
    }

    @Test
    fun savedCityPageShowsWeatherMenuDaysAndAirQuality() {
        val (home, page) = shownParisPage()
        val view = page.requireView()
        assertEquals("Paris", page.text(R.id.tvCityName))
        assertTrue(view.findViewById<RecyclerView>(R.id.rvHours).adapter!!.itemCount > 0)
        assertTrue(view.findViewById<RecyclerView>(R.id.rvDays).adapter!!.itemCount > 0)

        // Captured before the unit is set to C. The test expects the same stored temperature to
        // render differently once the setting event is handled.
        val fahrenheit = page.text(R.id.tvTempt)
        setUnitTempt(app, UnitTemperature.C)
        EventBus.getDefault().post(EventsBus.CHANGE_SETTING_UNIT_TEMPERATURE)
        // Drains main-looper work queued by the event before the text is compared.
        ShadowLooper.idleMainLooper()
        assertNotEquals(fahrenheit, page.text(R.id.tvTempt))

        view.findViewById<View>(R.id.btnMenu).performClick()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The drawer opens by animation. Forty steps of 25 ms (one second in all) advance the
        // clock, and computeScroll moves the drawer on each step.
        repeat(40) { ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))

        view.findViewById<View>(R.id.daysClick).performClick()
        // nextStartedActivity removes the intent it returns, so the next call sees only the
        // air-quality launch.
        assertEquals(ListDayDetailActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.layoutAqi).performClick()
        assertEquals(DetailAirQualityActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun dayDetailsShowOneRowADay() {
        val (home, page) = shownParisPage()
        page.requireView().findViewById<View>(R.id.daysClick).performClick()
        // The recorded intent is replayed to build the day list with exactly the extras the page
        // sent.
        val days = Robolectric.buildActivity(ListDayDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = days.findViewById<RecyclerView>(R.id.list)
        assertEquals(db.getForecastDays(paris.key).size, list.adapter!!.itemCount)
    }

    @Test
    fun airQualityShowsIndexStateAndPollutants() {
        val (home, page) = shownParisPage()
        // Read from the page before the details open; the detail screen must show the same two
        // values.
        val index = page.text(R.id.tvAqiIndex)
        val state = page.text(R.id.tvAqiState)
        page.requireView().findViewById<View>(R.id.layoutAqi).performClick()
        val detail = Robolectric.buildActivity(DetailAirQualityActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(index, detail.findViewById<TextView>(R.id.airQualityIndexView).text.toString())
        assertEquals(state, detail.findViewById<TextView>(R.id.airQualityStateView).text.toString())
        // Checks only that some pollutant views exist, not which ones.
        assertTrue(detail.findViewById<android.view.ViewGroup>(R.id.pollutantsContainer).childCount > 0)
    }

    @Test
    fun addCitySearchesPicksAndSavesTheCityWithItsPosition() {
        val add = Robolectric.buildActivity(AddCityActivity::class.java).setup().get()
        // A partial name. The search runs asynchronously against the server, hence the wait on the
        // result count.
        add.findViewById<EditText>(R.id.edtCity).setText("Lond")
        val results = add.findViewById<RecyclerView>(R.id.rvCity)
        waitUntil { (results.adapter?.itemCount ?: 0) > 0 }
        // RecyclerView creates view holders only on layout. Measuring and laying it out by hand
        // makes position 0 available to findViewHolderForAdapterPosition.
        results.measure(0, 0); results.layout(0, 0, 1000, 1000)
        val row = results.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("London, England, United Kingdom", row.findViewById<TextView>(R.id.tvCity).text.toString())

        // A failed place lookup, from a server whose data lacks the place and then from none, is told and saves nothing.
        server.stop()
        // A second server on a temp file whose places list is empty, so the lookup for the tapped
        // row finds nothing.
        val lacking = WeatherServer(File.createTempFile("places", ".json").apply { deleteOnExit(); writeText("""{"places":[]}""") })
        lacking.start()
        try {
            // Step 1 hits the lacking server. Stopping it at the end of the step makes step 2 run
            // with no server at all. The finally stops it again if an assertion ends the loop
            // early.
            for (step in 1..2) {
                // Reset so waitUntil sees this step's toast, not the previous one.
                ShadowToast.reset()
                row.findViewById<View>(R.id.rowMenu).performClick()
                waitUntil { ShadowToast.getLatestToast() != null }
                assertEquals(app.getString(R.string.load_city_failed), ShadowToast.getTextOfLatestToast())
                // Whatever dialog the tap opened must be closed again after the failure.
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
                lacking.stop()
            }
        } finally {
            lacking.stop()
        }
        assertTrue(!add.isFinishing && db.listCity().isEmpty())

        // With the full server back, tapping the same row view succeeds: the activity finishes
        // with RESULT_OK and returns the saved city's key in city_key.
        server.start()
        row.findViewById<View>(R.id.rowMenu).performClick()
        waitUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val key = shadowOf(add).resultIntent.getStringExtra("city_key")
        val saved = db.listCity().single { it.key == key }
        // The stored position must match London's latitude 51.5074 within 0.01.
        assertEquals(51.5074f, saved.geoPosition!!.latitude, 0.01f)
    }

    @Test
    fun menuRowOfACityWithoutStoredWeatherShowsNoneOfAnotherCitys() {
        // The active network is cleared before launch; the assertions below rely only on the
        // conditions stored in this test.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // London is the current city and takes menu row 0; Paris and Lima are saved cities at rows
        // 1 and 2.
        val london = City("here", "London", Country("GB", "United Kingdom"), AdministrativeArea(localizedName = "England"))
        db.updateCurrentCity(london)
        db.insertCity(paris, false)
        db.insertCity(City("lima", "Lima", Country("PE", "Peru"), AdministrativeArea(localizedName = "Lima")), false)
        // One value object for every measured field, 20 metric and 68 imperial; the row's expected
        // 68° is the Imperial value.
        val v = """{"Metric":{"Value":20},"Imperial":{"Value":68}}"""
        // Only London and Paris get stored conditions. Lima has none, which the final check relies
        // on.
        for (key in listOf(london.key, paris.key)) db.insertCurrentConditions(key, Gson().fromJson("""{"WeatherText":"Sunny",
            "WeatherIcon":1,"Temperature":$v,"RealFeelTemperature":$v,"DewPoint":$v,"Wind":{"Direction":{"Localized":"N"},"Speed":$v},
            "RelativeHumidity":50,"Pressure":$v,"Visibility":$v}""", CurrentForecast::class.java))
        val home = home().get()
        val menu = home.findViewById<RecyclerView>(R.id.rvLocations)
        // Measures and lays out again before each lookup, because the adapter changes after the
        // delete and the holders must be rebound.
        val row = { position: Int ->
            menu.measure(0, 0); menu.layout(0, 0, 1000, 2000)
            menu.findViewHolderForAdapterPosition(position)!!.itemView
        }
        assertEquals("68°", row(1).findViewById<TextView>(R.id.tvTempt).text.toString())
        row(1).findViewById<View>(R.id.btnMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the delete item instead of tapping the popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_more_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The delete runs only after the positive button, and the looper is drained so the list
        // updates. An empty temperature then shows that Paris's 68° was not left on the rebound
        // row.
        ShadowLooper.idleMainLooper()
        // Lima now has the row Paris had.
        assertEquals(listOf("Lima", ""), listOf(R.id.tvLocation, R.id.tvTempt).map { row(1).findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun menuListsCitiesGoesToOneAndDeletesAfterConfirmation() {
        // With a location, home replaces the current city asynchronously. Once both are loaded,
        // the menu lists it at row 0 and Paris at row 1.
        deviceInLondon()
        db.insertCity(paris, false)
        val home = home().get()
        waitUntil { db.currentCity() != null }
        val menu = home.findViewById<RecyclerView>(R.id.rvLocations)
        // Two rows: the current city and Paris.
        waitUntil { menu.adapter?.itemCount == 2 }
        menu.measure(0, 0); menu.layout(0, 0, 1000, 2000)
        val parisRow = menu.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Paris", parisRow.findViewById<TextView>(R.id.tvLocation).text.toString())

        parisRow.findViewById<View>(R.id.rowLocation).performClick()
        // Tapping a menu row moves the pager to that city's page; row 1 maps to page 1.
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)

        parisRow.findViewById<View>(R.id.btnMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_more_delete))
        // The delete item only opens a confirmation, so Paris is still stored until the positive
        // button is pressed.
        assertEquals(1, db.listCity().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(db.listCity().isEmpty())
        // With Paris gone, only the current-location page is left in the pager.
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun menuChangesASavedCityPhotoFromTheGalleryAndOnline() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Granted so the gallery choice can read the device images inserted below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        db.updateCurrentCity(City("here", "London", Country("GB", "United Kingdom"), AdministrativeArea(localizedName = "England")))
        db.insertCity(paris, false)
        val home = home().get()
        val menu = home.findViewById<RecyclerView>(R.id.rvLocations)
        // Opens the more menu of row 1 (Paris), chooses change-image, then taps the given button
        // in the dialog that appears.
        val changeImage = { choice: Int ->
            menu.measure(0, 0); menu.layout(0, 0, 1000, 2000)
            menu.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btnMore).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_change_image))
            ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        }

        changeImage(R.id.btnGallery)
        // The gallery is started for a result, and its intent is replayed into
        // GalleryActivityTest.openGallery.
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        // A null path is inserted between two real ones. The grid is expected to show 2 items, so
        // the null entry is not listed.
        val gallery = GalleryActivityTest.openGallery(pick, "/sdcard/DCIM/a.jpg", null, "/sdcard/DCIM/b.jpg")
        val grid = gallery.findViewById<RecyclerView>(R.id.rvGallery)
        assertEquals(2, grid.adapter!!.itemCount)
        // Position 1 is b.jpg, the second listed non-null path.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)
        // The result is delivered by hand: the gallery's result code and intent are fed back to
        // home for the pick request.
        shadowOf(home).receiveResult(pick, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        assertEquals("/sdcard/DCIM/b.jpg", db.getLocationPhoto(paris.key))
        // After the photo is chosen, home sits on Paris's page, index 1.
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)

        changeImage(R.id.btnOnline)
        // Passes once Paris's stored photo contains /unsplash/, so the online choice has replaced
        // the gallery path.
        waitUntil { db.getLocationPhoto(paris.key).contains("/unsplash/") }
    }
}
