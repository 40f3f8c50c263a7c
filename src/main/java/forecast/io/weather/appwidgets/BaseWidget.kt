/*
 * Keeps home-screen weather widgets up to date. Each update picks a city for the widget, fetches
 * its current and daily forecast and a city photo, and leaves the drawing to subclasses through
 * getRemoteView. onUpdate serves a city chosen for a widget directly. Otherwise it first turns the
 * device position into the current city, when location permission, GPS and Play Services are all
 * present, or else it uses the current city stored in the database. Forecasts come from the
 * network when it is up and from the database when it is not, and photos come from a stored URL or
 * from the Splash and Flickr lookups. The fields context, widget, currentForecast, dayForecast and
 * bitmap are shared by every widget of the provider and must be set before getRemoteView runs, and
 * a Widget posted on the EventBus reruns onUpdate for its id.
 */
package forecast.io.weather.appwidgets

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

import forecast.io.weather.core.City
import forecast.io.weather.core.CurrentForecast
import forecast.io.weather.core.DayForecast
import forecast.io.weather.core.GeoPosition
import forecast.io.weather.core.WeatherApi
import forecast.io.weather.core.currentConditions
import forecast.io.weather.core.dayForecast
import forecast.io.weather.core.findFlickrPhotoByLocation
import forecast.io.weather.core.findSplashPhotoByLocation
import forecast.io.weather.core.searchByLatLon
import forecast.io.weather.ext.loadBitmap
import forecast.io.weather.ext.networkAvaiable
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.utils.getTypeResourceImage

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class BaseWidget : AppWidgetProvider(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by onUpdate and read by almost every other method, so none of them may run before an
     * onUpdate with a non-null context.
     */
    protected lateinit var context: Context

    /**
     * Built anew in each onUpdate that takes the location path, connected for one lookup and
     * disconnected again in stopLocationUpdates.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient

    /**
     * The widget being served and its city. getCurrentWeather replaces it with the current city
     * and getMessage with the posted one, and weatherInfo needs it non-null.
     */
    protected var widget: Widget? = null

    /**
     * getRemoteView draws from this and dayForecast. They are set together in loadCurrentWeather,
     * or from the database in weatherInfo when offline.
     */
    protected var currentForecast: CurrentForecast? = null

    protected var dayForecast: DayForecast? = null

    /**
     * City photo for the widget being drawn. Null means none yet, and an asynchronous load may
     * fill it later.
     */
    protected var bitmap: Bitmap? = null

    /**
     * Ids from the last onUpdate; getMessage only accepts widgets whose id is among them.
     */
    protected var appWidgetIds: IntArray? = null

    protected var appWidgetManager: AppWidgetManager? = null

    private var calendar: Calendar? = null

    /**
     * 30 seconds, that is 30000 milliseconds.
     */
    protected val UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(30)

    protected var ACTION_UPDATE_TIME = "forecast.io.weather.UPDATE_TIME"

    protected val REQUEST_CODE = 101

    /**
     * Its fastest interval is set to 0 before each connect, and only the first result it delivers
     * is used.
     */
    private var mLocationRequest = LocationRequest.create()

    /**
     * Pairs a widget id with the city it shows, and is also the EventBus message that getMessage
     * receives.
     */
    open class Widget(var widgetId: Int, var city: City)

    /**
     * With a null context it returns at once and leaves every field as it was.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (null == context)
            return
        this.context = context
        this.appWidgetManager = appWidgetManager
        this.appWidgetIds = appWidgetIds
        // Registered here so that a pick in PickLocationActivity reaches this instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Lets the subclass build its views before any data arrives; the data paths below call
        // getRemoteView later.
        getRemoteViews()
        // A widget bound to a city that is not equal, by City's equals, to the stored current city
        // skips the location lookup and fetches that city's weather. A widget on the current city,
        // or no widget, goes on to the location path.
        if (widget != null && widget!!.city != null) {
            val currentCity = DatabaseHelper.getInstance(context).currentCity()
            if (widget!!.city != currentCity) {
                if (null != widget!!.city) {
                    weatherInfo(widget!!.widgetId)
                }
                return
            }
        }
        // All three must hold. If any is missing, the stored current city is used without a fresh
        // fix.
        if (hasPermissionsLocation() && isGpsEnable() && isPlayServicesAvailable()) {
            mLocationRequest.fastestInterval = 0
            mGoogleApiClient = GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build()
            mGoogleApiClient.connect()
        } else {
            // With widget null, as on an update before any getMessage, getCurrentWeather does
            // nothing.
            getCurrentWeather(widget)
        }
    }

    abstract fun getRemoteViews()

    abstract fun getRemoteView(widgetId: Int)

    private fun isPlayServicesAvailable(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        return googleAPI.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    private fun hasPermissionsLocation(): Boolean {
        // Both fine and coarse location are required; either one alone counts as missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }

    private fun isGpsEnable(): Boolean {
        // Only the GPS provider is checked, so network location being on does not count.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Runs after connect() in onUpdate. The EventBus registration repeats the one in onUpdate and
     * is skipped when already registered.
     */
    override fun onConnected(bundle: Bundle?) {
        startLocationUpdates()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun startLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(mLocationRequest, locationCallback,null)
    }

    /**
     * Each location in one result starts its own city lookup and then updates stop, so only the
     * first delivered batch is used. Each lookup ends in getCurrentWeather.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            locationResult?.let {
                for (location in it.locations) {
                    loadCityByLocation(context, location)
                }
                stopLocationUpdates()
            }
        }
    }

    private fun stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback)
        // The client was connected for this one lookup.
        mGoogleApiClient.disconnect()
    }

    private fun loadCityByLocation(context: Context, location: Location) {
        // For latitude 48.85 and longitude 2.35, q is "48.85,2.35".
        val q = "${location.latitude},${location.longitude}"
        // The found city replaces the stored current city only when none is stored or the keys
        // differ. On success or error the widget is then drawn with whatever current city is
        // stored.
        searchByLatLon("YOUR_API_KEY", q = q, success = {
            val db = DatabaseHelper.getInstance(context)
            val currentCity = db.currentCity()
            if (null == currentCity || it.key != currentCity.key) {
                db.updateCurrentCity(it)
            }
            getCurrentWeather(widget)
        }, error = {
            it.printStackTrace()
            getCurrentWeather(widget)
        })
    }

    /**
     * Without a connection, the stored current city is used.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        getCurrentWeather(widget)
    }

    /**
     * Reconnects the same client, and location updates start again in onConnected.
     */
    override fun onConnectionSuspended(cause: Int) {
        mGoogleApiClient.connect()
    }

    /**
     * Does nothing when widget is null or no current city is stored. Otherwise it rebinds the
     * widget's id to the current city, so a widget on an older current city follows the new one.
     */
    private fun getCurrentWeather(widget: Widget?) {
        widget?.let {
            val db = DatabaseHelper.getInstance(context)
            db.currentCity()?.let {
                this.widget = Widget(widget.widgetId, db.currentCity()!!)
                weatherInfo(widget.widgetId)
            }
        }
    }

    protected fun weatherInfo(widgetId: Int) {
        // Requires widget and its city to be set. The photo of the widget drawn before is dropped,
        // and this city's is loaded before and independently of the forecast.
        bitmap = null
        loadImageCityFromDb()
        // Online, fresh forecasts are fetched; the cached ones are not read.
        if (context.networkAvaiable()) {
            loadCurrentWeather(widgetId)
        } else {
            // Offline, the cached current forecast and the first cached day are used, and the
            // widget is drawn only if both exist. Nothing is drawn when the city has no key.
            val key = widget?.city?.key
            key?.let {
                val db = DatabaseHelper.getInstance(context)
                currentForecast = db.getCurrentForecastByCity(it)
                if (db.getForecastDays(it).isNotEmpty()) {
                    dayForecast = db.getForecastDays(it).first()
                }
                if (null != currentForecast && null != dayForecast) {
                    getRemoteView(widgetId)
                }
            }
        }
    }

    private fun loadCurrentWeather(widgetId: Int) {
        // The fields serve every widget of this provider and the answers come in any order, so
        // this widget is kept here and set back with its own forecasts, and no other city's photo,
        // before it is drawn.
        val widget = widget!!
        // Chain: geo position, then current conditions, then day forecasts. Each step starts only
        // after the one before succeeds, and any error only prints, leaving the widget as last
        // drawn.
        loadGeo(widget.city) { geoPosition ->
            widget.city.geoPosition = geoPosition
            DatabaseHelper.getInstance(context).updateCityInfo(widget.city)
            currentConditions(geoPosition.latitude, geoPosition.longitude, success = { currentForeCast ->
                dayForecast(geoPosition.latitude, geoPosition.longitude, { daysForecast ->
                    this.widget = widget
                    bitmap = null
                    currentForecast = currentForeCast
                    // Only the first day of the returned list is shown.
                    dayForecast = daysForecast[0]
                    getRemoteView(widgetId)
                }, { error ->
                    error.printStackTrace()
                })
            }, error = { error ->
                error.printStackTrace()
            })

        }
    }

    // Looks up the city's geo position on a background thread and delivers it on the main thread
    private fun loadGeo(city: City, onNext: (GeoPosition) -> Unit) {
        Observable.create(Observable.OnSubscribe<GeoPosition> { subscriber ->
            val response = WeatherApi.getInstance().cityByCountryCode(city.key, "YOUR_API_KEY").execute()
            // Only the GeoPosition member of the JSON body is parsed.
            subscriber.onNext(Gson().fromJson(response.body()?.asJsonObject?.get("GeoPosition"), GeoPosition::class.java))
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onNext(it) }, { it.printStackTrace() })
    }

    private fun loadImageCityOnline() {
        // Does nothing offline.
        if (context.networkAvaiable()) {
            // The photo is stored for the city of the widget that asked, whichever comes next.
            val widget = widget!!
            val config = context.getTypeResourceImage()
            // True tries the Splash lookup first and Flickr on its error, and false does the
            // reverse. A failure of the second lookup only prints. The Splash lookup also gets the
            // current weather text, which may be null.
            if (config) {
                findSplashPhotoByLocation(widget.city, currentForecast?.weatherText, { photo ->
                    DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, photo.urls.small)
                    // The bitmap arrives asynchronously and may land after the views were already
                    // built, so the widget is drawn again with it.
                    context.loadBitmap(photo.urls.small) { showBitmap(widget, it) }
                }, { error ->
                    error.printStackTrace()
                    findFlickrPhotoByLocation(widget.city, { photo ->
                        val db = DatabaseHelper.getInstance(context)
                        db.updateLocationPhoto(widget.city.key, photo.urlPhoto)
                        context.loadBitmap(photo.urlPhoto) { showBitmap(widget, it) }
                    }, { flick ->
                        flick.printStackTrace()
                    })
                })


            } else {
                findFlickrPhotoByLocation(widget.city, { photo ->
                    val db = DatabaseHelper.getInstance(context)
                    db.updateLocationPhoto(widget.city.key, photo.urlPhoto)
                    context.loadBitmap(photo.urlPhoto) { showBitmap(widget, it) }
                }, { error ->
                    error.printStackTrace()
                    findSplashPhotoByLocation(widget.city, currentForecast?.weatherText, { photo ->
                        DatabaseHelper.getInstance(context).updateLocationPhoto(widget.city.key, photo.urls.small)
                        context.loadBitmap(photo.urls.small) { showBitmap(widget, it) }
                    }, { splash ->
                        splash.printStackTrace()
                    })
                })
            }
        }
    }

    /**
     * Draws the widget again with a photo that came after its views were built, while the fields
     * still hold that widget; else its stored photo shows at its next update.
     */
    private fun showBitmap(widget: Widget, bitmap: Bitmap) {
        // Compares identity, not equality. getCurrentWeather makes new Widget objects, so a photo
        // for an instance that has since been replaced is not drawn.
        if (this.widget !== widget) return
        this.bitmap = bitmap
        getRemoteView(widget.widgetId)
    }

    private fun loadImageCityFromDb() {
        // A stored URL only fills the bitmap field once loaded, without redrawing, so the next
        // getRemoteView picks it up. An empty stored value goes to the online lookup, which stores
        // a URL for next time.
        val db = DatabaseHelper.getInstance(context)
        if (!db.getLocationPhoto(widget?.city!!.key).isEmpty()) {
            context.loadBitmap(db.getLocationPhoto(widget?.city!!.key)) { this.bitmap = it }
        } else {
            loadImageCityOnline()
        }
    }

    /**
     * Runs once onUpdate has registered this instance. It matches against the ids from
     * the last onUpdate, stores the widget-to-city mapping, then reruns the update.
     */
    @Subscribe
    fun getMessage(widget: Widget) {
        // Before any onUpdate the ids are null and the message is ignored.
        if (appWidgetIds != null) {
            for (appWidgetId in appWidgetIds!!) {
                if (appWidgetId == widget.widgetId) {
                    val db = DatabaseHelper.getInstance(context)
                    // The mapping is keyed by the id as text.
                    db.insertWidgetCity(appWidgetId.toString(), widget.city)
                    updateWeather(widget)
                }
            }
        }
    }

    private fun updateWeather(widget: Widget) {
        // Set before onUpdate, so that its first check sees this widget and takes the direct path
        // when the city differs from the current city.
        this.widget = widget
        onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        // Unregisters on any deletion, so this instance stops receiving picks even if other widget
        // ids remain.
        super.onDeleted(context, appWidgetIds)
        if (EventBus.getDefault().isRegistered(this@BaseWidget))
            EventBus.getDefault().unregister(this@BaseWidget)
    }

}
