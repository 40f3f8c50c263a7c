/*
 * Checks that the package's launch intent resolves to HomeActivity. With one saved city in a fresh
 * database, home's pager is then expected to hold two pages: the current-location page and one
 * saved-city page.
 */
package forecast.io.weather

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.fragment.CityWeatherFragment
import forecast.io.weather.view.fragment.CurrentCityWeatherFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun launcherOpensHomeWithCurrentLocationAndSavedCityPages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        freshDatabase()
        val city = City("paris", "Paris", Country("FR", "France"), AdministrativeArea(localizedName = "Ile-de-France"))
        DatabaseHelper.getInstance(app).insertCity(city, false)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        // Runs posted main-thread work so the pager's fragments are attached before the fragment
        // manager is read.
        ShadowLooper.idleMainLooper()

        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        // One page for the current location plus one for the single saved city: 1 + 1 = 2.
        assertEquals(2, pager.adapter!!.count)
        val pages = home.supportFragmentManager.fragments
        assertTrue(pages.any { it is CurrentCityWeatherFragment })
        // Saved-city pages are plain CityWeatherFragment, and the subclass check keeps the
        // current-location page from satisfying this assertion.
        assertTrue(pages.any { it !is CurrentCityWeatherFragment && it is CityWeatherFragment })
    }
}
