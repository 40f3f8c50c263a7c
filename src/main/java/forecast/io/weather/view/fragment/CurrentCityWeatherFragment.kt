package forecast.io.weather.view.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

import forecast.io.weather.core.EventsBus
import forecast.io.weather.core.api.GooglePlaceApi
import forecast.io.weather.core.searchByLatLon
import forecast.io.weather.helper.DatabaseHelper

import org.greenrobot.eventbus.EventBus

/**
 * Page 0 of home: the weather where the device is. The stored current city is shown first; when
 * the device has a last known location, the city found there becomes the current city.
 */
class CurrentCityWeatherFragment : CityWeatherFragment() {

    override fun loadCity() {
        val db = DatabaseHelper.getInstance(requireContext())
        db.currentCity()?.let { showCity(it) }
        val location = lastKnownLocation() ?: return
        subscriptions.add(searchByLatLon(GooglePlaceApi.API_KEY, "${location.latitude},${location.longitude}", { found ->
            // Replacing the current city drops its stored weather and photo, so only a new city
            // replaces it.
            if (found.key != city?.key) {
                db.updateCurrentCity(found)
                EventBus.getDefault().post(EventsBus.CHANGE_CURRENT_LOCATION)
                showCity(found)
            }
        }, { it.printStackTrace() }))
    }

    /**
     * The GPS fix, else the network one; null without a location permission or a fix.
     */
    private fun lastKnownLocation(): Location? {
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .firstOrNull()
    }
}
