/*
 * Shows the air-quality details of one city, passed in through the intent extras that launch sets.
 * onCreate reads the Aqi parcel through the lazy airQuality property and fills in the index, its
 * colour, its state and the text fields. It then writes the PM2.5 reading into its own view and
 * inflates a row for every other pollutant. Index colours and state strings come from
 * WeatherChannelApi, for both the overall value and each pollutant.
 */
package forecast.io.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater

import com.appsflyer.adx.commons.Convert

import forecast.io.weather.R
import forecast.io.weather.core.Aqi
import forecast.io.weather.core.api.WeatherChannelApi
import forecast.io.weather.view.fragment.NativeAdsViewSmall

import kotlinx.android.synthetic.main.activity_detail_air_quality.*
import kotlinx.android.synthetic.main.item_air_quality.view.*

class DetailAirQualityActivity : BaseActivityAds() {
    companion object {
        private const val EXTRA_CITY_NAME = "city_name"
        private const val EXTRA_AIR_QUALITY = "air_quality"
        /**
         * Both extras are required: the city name becomes the toolbar title and the Aqi parcel
         * feeds every other view.
         */
        fun launch(context: Context, cityName: String, aqi: Aqi) {
            val intent = Intent(context, DetailAirQualityActivity::class.java)
            intent.putExtra(EXTRA_CITY_NAME, cityName)
            intent.putExtra(EXTRA_AIR_QUALITY, aqi)
            context.startActivity(intent)
        }
    }

    // Declared non-null, so it relies on launch having put the Aqi parcel in the intent.
    private val airQuality: Aqi by lazy { intent.getParcelableExtra<Aqi>(EXTRA_AIR_QUALITY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_air_quality)
        initToolbar()
        airQualityIndexView.text = airQuality.airQualityIndex.toString()
        airQualityIndexView.setTextColor(WeatherChannelApi.getColorAqi(this, airQuality.airQualityIndex))
        airQualityStateView.setText(WeatherChannelApi.getStateAqi(airQuality.airQualityIndex))
        generalText.text = airQuality.general
        groupTitle.text = airQuality.groupTitle
        groupText.text = airQuality.groupText
        source.text = airQuality.source
        showPm25()
        loadNativeAds()
        addPollutantsToView()
    }

    private fun initToolbar() {
        toolbar.title = intent.getStringExtra(EXTRA_CITY_NAME)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    // Only the first pollutant named exactly PM2.5 is shown, as amount, space, unit; if none
    // matches, pm25Amount is left unchanged.
    private fun showPm25() {
        for (pollutant in airQuality.pollutants) {
            if (pollutant.name == "PM2.5" ) {
                pm25Amount.text = "${pollutant.amount} ${pollutant.unit}"
                break
            }
        }
    }

    private fun loadNativeAds() {
        adview.setCustomAdview(NativeAdsViewSmall(this))
        adview.setBackgroundColor(Color.parseColor("#00000000"))
        adview.loadAd()
    }

    // Each pollutant not named PM2.5 gets an inflated row, appended in list order; attachToRoot is
    // false because addView attaches it.
    private fun addPollutantsToView() {
        for (pollutant in airQuality.pollutants) {
            if (pollutant.name != "PM2.5" ) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_air_quality, pollutantsContainer, false)
                view.index.text = pollutant.index.toString()
                view.index.background = getBgForIndexPolltant(pollutant.index)
                view.pollutantTitle.text = pollutant.name
                view.pollutantText.text = "( ${pollutant.phrase} )"
                view.pollutantState.setText(WeatherChannelApi.getStateAqi(pollutant.index))
                view.pollutantAmount.text = "${pollutant.amount} ${pollutant.unit}"
                pollutantsContainer.addView(view)
            }
        }
    }

    // Draws an outlined circle, not a filled one: a transparent fill and a 1 dp stroke in the
    // index colour.
    private fun getBgForIndexPolltant(index: Int): Drawable {
        val drawable: GradientDrawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(Color.TRANSPARENT)
        drawable.setStroke(Convert.dpToPx(this@DetailAirQualityActivity, 1),
                WeatherChannelApi.getColorAqi(this@DetailAirQualityActivity, index))
        return drawable
    }
}
