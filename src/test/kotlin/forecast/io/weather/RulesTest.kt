/*
 * Checks three sets of rules under Robolectric with the real application: how DatabaseHelper keeps
 * one current city apart from the ordered list of added cities, how the unit setters change what
 * the conversion helpers return, and which string and colour each air-quality index maps to. Each
 * conversion call reads the unit set by the setter before it, so the order of calls in the
 * conversion test matters.
 */
package forecast.io.weather

import com.google.gson.Gson
import forecast.io.weather.core.AdministrativeArea
import forecast.io.weather.core.City
import forecast.io.weather.core.Country
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.api.WeatherChannelApi
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.UnitDistance
import forecast.io.weather.utils.UnitPressure
import forecast.io.weather.utils.conventWindSpeed
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.convertValueForDistance
import forecast.io.weather.utils.convertValueForPressure
import forecast.io.weather.utils.setUnitDistance
import forecast.io.weather.utils.setUnitPressure
import forecast.io.weather.utils.setUnitTempt
import forecast.io.weather.utils.setUnitWindSpeed
import forecast.io.weather.view.activity.UnitTemperature
import forecast.io.weather.view.activity.UnitWindSpeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules home's pages rest on: current and listed cities, unit conversions, AQI bands. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a city whose name is its key upper-cased. Country and area are the same for every
     * city, so only the key tells cities apart in the assertions.
     */
    private fun city(key: String) = City(key, key.uppercase(), Country("C", "Country"), AdministrativeArea(localizedName = "Area"))

    @Test
    fun oneCurrentCityListedCitiesInOrderAndDeleteKeepsTheCurrentOne() {
        freshDatabase()
        val db = DatabaseHelper.getInstance(app)
        db.updateCurrentCity(city("a"))
        db.updateCurrentCity(city("b"))
        db.insertCity(city("c"), false)
        db.insertCity(city("b"), false)
        // updateCurrentCity replaced a with b, so only one current city is kept. listCity gives
        // only the inserted cities, in insertion order. getAllCity puts the current city first and
        // then the listed ones, so b appears twice.
        assertEquals("b", db.currentCity()!!.key)
        assertEquals(listOf("c", "b"), db.listCity().map { it.key })
        assertEquals(listOf("b", "c", "b"), db.getAllCity().map { it.key })

        // Deleting b removes only its listed entry; the current city b stays.
        db.deleteCity("b")
        assertEquals(listOf("c"), db.listCity().map { it.key })
        assertEquals("b", db.currentCity()!!.key)

        // Set again, or its (absent) listed entry deleted, the current city keeps what is stored for it.
        db.toggleNotification(city("b"))
        // Gson turns the empty JSON object into a CurrentForecast with default fields, which is
        // enough to store a row for b.
        db.insertCurrentConditions("b", Gson().fromJson("{}", CurrentForecast::class.java))
        db.updateCurrentCity(city("b"))
        db.deleteCity("b")
        assertEquals("b", db.currentCity()!!.key)
        assertEquals(listOf("b"), db.getSubscribeCities().map { it.key })
        assertNotNull(db.getCurrentForecastByCity("b"))
    }

    @Test
    fun unitsConvertFromTheImperialAndMetricReadings() {
        // Before any setter the value is shown as given with its fraction cut off, so 50.7 gives
        // 50°, not 51°.
        assertEquals("50°", convertTempt(app, 50.7f))
        setUnitTempt(app, UnitTemperature.C)
        // With Celsius set, 50 F gives (50 - 32) × 5 / 9 = 10. Then 31 F gives about -0.56, shown
        // as 0°, so the result is truncated toward zero rather than rounded or floored.
        assertEquals("10°", convertTempt(app, 50f))
        assertEquals("0°", convertTempt(app, 31f))

        // The default wind unit keeps 10 with one decimal and the km/h label. After mph is chosen,
        // 10 × 0.621 is shown as 6.21.
        assertEquals("10.0" + app.getString(R.string.kmh), conventWindSpeed(app, 10f))
        setUnitWindSpeed(app, "mph", UnitWindSpeed.mph)
        assertEquals("6.21" + app.getString(R.string.mph), conventWindSpeed(app, 10f))

        setUnitPressure(UnitPressure.MMHG)
        // 29.92 gives about 760 mmHg, so the input is read as inches of mercury, and INHG returns
        // it unchanged.
        assertEquals(760f, convertValueForPressure(29.92f), 0.5f)
        setUnitPressure(UnitPressure.INHG)
        assertEquals(29.92f, convertValueForPressure(29.92f), 0.001f)

        setUnitDistance(UnitDistance.MI)
        // 10 read as kilometres gives 6.2 miles with one decimal; in KM it is shown with no
        // decimal.
        assertEquals("6.2", convertValueForDistance(10f))
        setUnitDistance(UnitDistance.KM)
        assertEquals("10", convertValueForDistance(10f))
    }

    @Test
    fun airQualityBandsGiveMatchingStateAndColour() {
        // Each index is paired with the state it must map to: 50 is the top of the first band, 51
        // and 100 share the second, and 251 falls in the top band, so each band includes its upper
        // bound.
        val bands = listOf(50 to R.string.aiq_state_50, 51 to R.string.aiq_state_100, 100 to R.string.aiq_state_100,
            150 to R.string.aiq_state_150, 200 to R.string.aiq_state_200, 250 to R.string.aiq_state_250, 251 to R.string.aiq_state_300)
        // Colours line up with the bands above by position.
        val colours = listOf(R.color.aiq_50, R.color.aiq_100, R.color.aiq_100, R.color.aiq_150, R.color.aiq_200, R.color.aiq_250, R.color.aiq_300)
        bands.forEachIndexed { i, (index, state) ->
            assertEquals(state, WeatherChannelApi.getStateAqi(index))
            assertEquals(app.getColor(colours[i]), WeatherChannelApi.getColorAqi(app, index))
        }
    }
}
