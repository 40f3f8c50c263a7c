/*
 * Shows a scrolling list of daily forecasts that another screen passes in, with an optional small
 * ad banner at the bottom. The static launch method puts the forecasts into the intent as a
 * parcelable list, and the lazy forecasts property reads them back when onCreate first uses it.
 * The banner area is hidden when ads are turned off or when the banner fails to load.
 */
package forecast.io.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.adx.ads.MonsterAdListener
import com.appsflyer.adx.ads.MonsterAdView
import com.appsflyer.adx.ads.wrapper.AdSize
import com.appsflyer.adx.commons.AppConfig

import forecast.io.weather.R
import forecast.io.weather.core.DayForecast
import forecast.io.weather.ext.dpToPx
import forecast.io.weather.view.adapter.DayDetailAdapter

import kotlinx.android.synthetic.main.activity_list_day_detail.*

class ListDayDetailActivity : BaseActivityAds() {

    companion object {
        const val EXTRA_DAYS = "days"

        fun launch(context: Context, forecasts: List<DayForecast>) {
            val androidConfig = AppConfig.getInstance(context);
            val isRemoveads = androidConfig.isRemoveAds();
            val intent = Intent(context, ListDayDetailActivity::class.java)
            if (!isRemoveads) {

            }
            // The cast requires the list to be an ArrayList at runtime; any other List type throws
            // ClassCastException here.
            intent.putParcelableArrayListExtra(EXTRA_DAYS, forecasts as java.util.ArrayList<out Parcelable>)
            context.startActivity(intent)
        }
    }

    // The lazy property reads the intent extra only once, on first access in onCreate.
    private val forecasts: ArrayList<DayForecast> by lazy {
        intent.getParcelableArrayListExtra(EXTRA_DAYS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_day_detail)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        list.adapter = DayDetailAdapter(this, forecasts)
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Each row gets a gap of 0.5 dp below it. toInt truncates toward zero, so any
                // fractional pixel is dropped.
                outRect.bottom = dpToPx(this@ListDayDetailActivity, .5f).toInt()
            }
        })
        var frAds = findViewById<FrameLayout>(R.id.adContainer);
        val androidConfig = AppConfig.getInstance(this);
        // When ads are turned off, the container is removed from the layout, so it takes up no
        // space.
        if (androidConfig.isRemoveAds()) {
            frAds.visibility = View.GONE;
        } else {
            val adView = MonsterAdView(this)
            adView.setAdSize(AdSize.SMALL)
            adView.setMonsterAdListener(object : MonsterAdListener {
                override fun onAdLoaded() {

                }

                override fun onAdOpened() {

                }

                override fun onAdClosed() {

                }

                override fun onAdError() {
                    // A banner that fails to load gives its space back to the list instead of
                    // leaving an empty area.
                    frAds.visibility = View.GONE;
                }
            })
            adView.loadAd()
            // The banner is added to the container after loadAd is called, and the container stays
            // visible while the ad loads.
            frAds.addView(adView)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The !! throws if the framework ever passes a null item. The home button goes back, and
        // the super call still runs afterwards.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
