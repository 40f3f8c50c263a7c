/*
 * Shows one saved city's weather as a home page. showCity records the city and draws what the
 * database holds. Then, when the device is online and the city has a position, it starts a
 * background refresh if the stored data is stale and asks for the air quality. Refresh, photo and
 * AQI answers reach the main thread and redraw from the database or the aqi field. Every request
 * joins one CompositeSubscription, so switching city or losing the view drops them all. While the
 * fragment is started, EventBus events redraw the weather.
 */
package forecast.io.weather.view.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import forecast.io.weather.R
import forecast.io.weather.core.Aqi
import forecast.io.weather.core.City
import forecast.io.weather.core.EventsBus
import forecast.io.weather.core.api.WeatherChannelApi
import forecast.io.weather.core.api.WeatherChannelApiLoader
import forecast.io.weather.core.findFlickrPhotoByLocation
import forecast.io.weather.core.findSplashPhotoByLocation
import forecast.io.weather.ext.loadPhoto
import forecast.io.weather.ext.networkAvaiable
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.icon.getIconMain
import forecast.io.weather.job.CurrentLocationWeatherJob
import forecast.io.weather.utils.conventWindSpeed
import forecast.io.weather.utils.convertTempt
import forecast.io.weather.utils.convertValueForDistance
import forecast.io.weather.utils.convertValueForPressure
import forecast.io.weather.utils.getTimeUpdateWeatherCurrent
import forecast.io.weather.utils.getTypeResourceImage
import forecast.io.weather.utils.getUnitDistance
import forecast.io.weather.utils.getUnitPressure
import forecast.io.weather.utils.percent
import forecast.io.weather.view.activity.DetailAirQualityActivity
import forecast.io.weather.view.activity.ListDayDetailActivity
import forecast.io.weather.view.adapter.ForecastAdapter
import forecast.io.weather.view.adapter.ForecastDayHomeAdapter
import forecast.io.weather.view.base.BaseFragment

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_city_weather.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * One page of home: the weather of a saved city. The weather shown is always the one stored in
 * the database; it is fetched again when it is older than the update frequency and the network is
 * up.
 */
open class CityWeatherFragment : BaseFragment() {

    companion object {
        private const val EXTRA_CITY = "city"

        /**
         * The city travels as a Parcelable argument, so it is restored with the fragment and read
         * back by loadCity.
         */
        fun newInstance(city: City): CityWeatherFragment {
            return CityWeatherFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_CITY, city) }
            }
        }
    }

    /**
     * The host opens its drawer menu.
     */
    interface OpenMenuCallBack {
        fun onOpenMenu()
    }

    /**
     * Null until showCity runs; every handler that reads it does so after that.
     */
    protected var city: City? = null

    /**
     * Set only by the AQI answer for the current city and cleared on each city change, so it never
     * shows another city's index.
     */
    private var aqi: Aqi? = null

    // Requests of the shown city; cleared when another city is shown and when the view goes.
    protected val subscriptions = CompositeSubscription()

    override fun getLayoutResId(): Int = R.layout.fragment_city_weather

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement OpenMenuCallBack, or this cast throws on click.
        btnMenu.setOnClickListener { (activity as OpenMenuCallBack).onOpenMenu() }
        daysClick.setOnClickListener {
            city?.let {
                val days = DatabaseHelper.getInstance(requireContext()).getForecastDays(it.key)
                // With no stored days the click does nothing.
                if (days.isNotEmpty()) ListDayDetailActivity.launch(requireContext(), ArrayList(days))
            }
        }
        layoutAqi.setOnClickListener {
            // city is non-null here, because aqi is only set after showCity has assigned it.
            aqi?.let { DetailAirQualityActivity.launch(requireContext(), city!!.localizedName, it) }
        }
        rvHours.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvDays.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        loadCity()
    }

    /**
     * Subclasses override this to choose the city another way; the default uses the one passed to
     * newInstance.
     */
    protected open fun loadCity() {
        arguments?.getParcelable<City>(EXTRA_CITY)?.let { showCity(it) }
    }

    /**
     * Clearing aqi and the old subscriptions before drawing keeps late answers for the previous
     * city from drawing over this one.
     */
    protected fun showCity(city: City) {
        this.city = city
        aqi = null
        subscriptions.clear()
        tvCityName.text = city.localizedName
        showWeather()
        loadPhoto(city)

        val context = requireContext()
        val geo = city.geoPosition
        // Offline, or without a position, only the stored weather and the stored photo are shown;
        // there is no refresh and no AQI.
        if (geo == null || !context.networkAvaiable()) return
        val db = DatabaseHelper.getInstance(context)
        // For example, if the last update was 40 minutes ago and the frequency is 30 minutes,
        // 2,400,000 ≥ 1,800,000, so a refresh runs.
        if (System.currentTimeMillis() - db.getLastTimeUpdateCurrentWeather(city.key) >= getTimeUpdateWeatherCurrent(context)) {
            // refreshWeather blocks, so it runs on the io scheduler. Its Boolean result is
            // ignored, and showWeather then redraws whatever the database now holds.
            subscriptions.add(Observable.fromCallable { CurrentLocationWeatherJob.refreshWeather(context, city) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showWeather() }, { it.printStackTrace() }))
        }
        // When loadAqi returns no subscription, the request is not tracked and is not cancelled by
        // clear.
        WeatherChannelApiLoader.getInstance().loadAqi(geo.latitude, geo.longitude, { json ->
            aqi = WeatherChannelApi.parseAqi(json)
            showAqi()
        }, { it?.printStackTrace() })?.let { subscriptions.add(it) }
    }

    /**
     * Draws the stored weather of the city in the chosen units.
     */
    private fun showWeather() {
        // Without a city nothing is drawn.
        val key = city?.key ?: return
        val context = requireContext()
        val db = DatabaseHelper.getInstance(context)
        // With no stored current conditions, these views keep their earlier text.
        db.getCurrentForecastByCity(key)?.let {
            tvTempt.text = convertTempt(context, it.temperature.imperial.value)
            imgWeather.setImageResource(it.weatherIcon.getIconMain())
            tvWeatherText.text = it.weatherText
            tvFeelsLike.text = convertTempt(context, it.realFeelTemperature.imperial.value)
            tvWind.text = "${it.wind.direction.localized} ${conventWindSpeed(context, it.wind.speed.metric.value)}"
            tvHumidity.text = "${it.relativeHumidity}$percent"
            // Pressure is stored in inHg, visibility in km.
            tvPressure.text = "${DecimalFormat("#.##").format(convertValueForPressure(it.pressure.imperial.value))} ${getUnitPressure()}"
            tvVisibility.text = "${convertValueForDistance(it.visibility.metric.value)} ${getUnitDistance().name.lowercase()}"
            tvDewPoint.text = convertTempt(context, it.dewPoint.imperial.value)
        }
        val days = db.getForecastDays(key)
        days.firstOrNull()?.let {
            tvMaxMinTempt.text = "${convertTempt(context, it.temperature.maximum.value)}/${convertTempt(context, it.temperature.minimum.value)}"
        }
        // Seven days fill the width of the row.
        rvDays.adapter = ForecastDayHomeAdapter(context, days.take(7))
        // At most 24 hours; init must run before the list draws.
        rvHours.adapter = ForecastAdapter(db.getForecastHours(key).take(24)).apply { init(context) }
        showAqi()
    }

    private fun showAqi() {
        // A local copy lets the null check smart-cast, since the property is a var.
        val aqi = aqi
        layoutAqi.visibility = if (aqi == null) View.GONE else View.VISIBLE
        if (aqi == null) return
        tvAqiIndex.text = aqi.airQualityIndex.toString()
        tvAqiIndex.setTextColor(WeatherChannelApi.getColorAqi(requireContext(), aqi.airQualityIndex))
        tvAqiState.setText(WeatherChannelApi.getStateAqi(aqi.airQualityIndex))
    }

    /**
     * The stored photo of the city, else one found by the city's area from the image source of
     * the settings, then stored.
     */
    private fun loadPhoto(city: City) {
        val context = requireContext()
        val db = DatabaseHelper.getInstance(context)
        val stored = db.getLocationPhoto(city.key)
        // An empty string means no photo is stored yet.
        if (stored.isNotEmpty()) {
            bg.loadPhoto(stored)
            return
        }
        if (!context.networkAvaiable()) return
        // Storing the URL makes the next showCity use it without a search; this fragment ignores
        // its own CHANGE_PHOTO_LOCATION event.
        val onPhoto = { url: String ->
            db.updateLocationPhoto(city.key, url)
            bg.loadPhoto(url)
            EventBus.getDefault().post(EventsBus.CHANGE_PHOTO_LOCATION)
        }
        // The setting picks Unsplash, which also takes the weather text when one is stored, over
        // Flickr.
        subscriptions.add(if (getTypeResourceImage(context)) {
            val weatherText = db.getCurrentForecastByCity(city.key)?.weatherText
            findSplashPhotoByLocation(city, weatherText, { onPhoto(it.urls.small) }, { it.printStackTrace() })
        } else {
            findFlickrPhotoByLocation(city, { onPhoto(it.urlPhoto) }, { it.printStackTrace() })
        })
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so a stopped page takes no events.
        EventBus.getDefault().register(this)
        // Settings changed while another screen was on top posted their events unheard.
        showWeather()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops pending callbacks so that none touches views that no longer exist.
        subscriptions.clear()
        super.onDestroyView()
    }

    /**
     * Unit and setting changes redraw the stored weather.
     */
    @Subscribe
    fun onEvent(event: EventsBus) {
        when (event) {
            // These events change nothing that showWeather draws.
            EventsBus.UPDATE_VIP_STATE, EventsBus.CHANGE_CURRENT_LOCATION, EventsBus.CHANGE_PHOTO_LOCATION -> Unit
            else -> showWeather()
        }
    }
}
