/*
 * Sets up the main screen: a swipeable pager of weather pages, a side drawer, background jobs, a
 * rate-the-app prompt and a full-screen ad. onCreate runs these steps in a fixed order, and the
 * pager must be built before the dialogs, because later calls such as deleteCity and resetPosition
 * use cityPagerAdapter. Page 0 always shows the current location, and each later page shows one
 * city read from DatabaseHelper. Callers change the pager by calling notifyDataSetChanged on the
 * adapter, which reloads the city list from the database and rebuilds every page. The drawer opens
 * and closes on the END side.
 */
package forecast.io.weather.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.Gravity
import android.widget.RatingBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.appsflyer.adx.ads.MonsterAdListener
import com.appsflyer.adx.ads.MonsterInterstitialAd
import com.appsflyer.adx.ads.MonsterNativeAdView
import com.appsflyer.adx.commons.AppConfig
import com.appsflyer.adx.commons.ToolUtils
import com.appsflyer.adx.feedback.FeedbackActivity
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer

import forecast.io.weather.R
import forecast.io.weather.helper.DatabaseHelper
import forecast.io.weather.job.AfternoonNotificationJob
import forecast.io.weather.job.CurrentLocationWeatherJob
import forecast.io.weather.job.MorningNotificationJob
import forecast.io.weather.view.fragment.CityWeatherFragment
import forecast.io.weather.view.fragment.CurrentCityWeatherFragment

import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : AppCompatActivity(), CityWeatherFragment.OpenMenuCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        scheduleJobs()
        initViewPager()
        initRateApp()
        initAds()
        homeAds()
    }

    private fun homeAds() {
        val context: Context = this;
        val androidConfig = AppConfig.getInstance(context);
        if (androidConfig.isRemoveAds()) {
            return;
        }
        // A full-screen loading overlay that the user cannot cancel. It stays up until one of the
        // ad callbacks below dismisses it, so each outcome of the load must end in dismiss().
        var dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#90000000")))
        dialog.setContentView(R.layout.loading_ads)
        dialog.setCancelable(false)

        // The ad is built with the application context rather than the activity and uses the
        // placement key "ad_home".
        var ad = MonsterInterstitialAd(this.applicationContext, "ad_home");
        ad.setMonsterAdListener(object : MonsterAdListener {
            override fun onAdLoaded() {
                // A screen that is finishing has no window left for the overlay.
                if (isFinishing || isDestroyed) return
                val start = Runnable {
                    dialog.dismiss();
                    // Dismissing before showing resets the overlay, so a second onAdLoaded call
                    // does not leave a window that was shown twice.
                    dialog.show();
                    // A Handler() with no argument is bound to the looper of the thread that calls
                    // onAdLoaded.
                    val handler = Handler()
                    // The ad is shown 5000 ms after loading, and then the overlay is made
                    // cancelable and dismissed. A screen closed meanwhile took the overlay with it.
                    handler.postDelayed({
                        if (isDestroyed) return@postDelayed
                        ad.showAd()
                        dialog.let {
                            it.setCancelable(true)
                        }
                        dialog.let {
                            if (dialog != null) {
                                it.dismiss()
                            }
                        }
                    }, 5000)
                }
                // run() executes the Runnable at once on the current thread; it is not posted.
                start.run()
            }

            override fun onAdError() {
                dialog.dismiss();
            }

            override fun onAdClosed() {
                dialog.dismiss();
            }

            override fun onAdOpened() {
                // The overlay is closed 1000 ms after the ad opens, on the main thread, whichever
                // thread delivered the callback.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dialog.dismiss()
                    }
                }, 1000)
            }

        })
        ad.loadAd();
    }

    private fun initRateApp() {
        val androidConfig = AppConfig.getInstance(this);
        // "rate_value" is a launch counter, and 10 marks the prompt as finished. Values below 3
        // only count up. For example, a stored 2 becomes 3 with no dialog, and on the next launch
        // 3 shows the dialog. Both buttons store 10, but closing the dialog with back or an
        // outside tap stores nothing, so the prompt comes back on the next launch.
        val rateNumber = androidConfig.getInteger("rate_value");
        if (rateNumber == 10) {
            return;
        } else if (rateNumber < 3) {
            AppConfig.getInstance(this).putInteger("rate_value", rateNumber + 1);
        } else {
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogLayout = inflater.inflate(R.layout.rate_view, null)
            val ratingBar = dialogLayout.findViewById<RatingBar>(R.id.ratingBar)

            builder.setView(dialogLayout)
            val i = intArrayOf(1)
            val handler = Handler()
            // Animates the stars a few times to draw attention to the rating bar
            val run: Runnable = object : Runnable {
                override fun run() {
                    // i starts at 1, so the loop makes ten steps 100 ms apart. The rating climbs
                    // by one and wraps from 5 back to 1. Starting from 0, it goes 1 to 5 twice and
                    // ends on 5.
                    if (i[0] < 11) {
                        i[0]++
                        var rating = 0f
                        if (ratingBar.rating < 5) {
                            rating = ratingBar.rating
                        }
                        ratingBar.rating = rating + 1
                        handler.postDelayed(this, 100)
                    }
                }
            }
            handler.post(run)

            builder.setNeutralButton(
                R.string.cancel
            ) { di, w ->
                Toast.makeText(this, R.string.go_dismiss, Toast.LENGTH_SHORT).show()
                AppConfig.getInstance(this).putInteger("rate_value", 10);
                di.dismiss()
            }
            builder.setNegativeButton(
                R.string.done
            ) { di, w ->
                if (ratingBar.rating == 5f) {
                    ToolUtils.goToPlayStore(
                        this,
                        packageName
                    )
                    val toast = Toast.makeText(
                        this,
                        R.string.go_store,
                        Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
                    toast.show()
                    AppConfig.getInstance(this).putInteger("rate_value", 10);
                } else {
                    Toast.makeText(this, R.string.go_feedback, Toast.LENGTH_SHORT).show()
                    FeedbackActivity.launch(this)
                    AppConfig.getInstance(this).putInteger("rate_value", 10);
                }
                di.dismiss()
            }
            val dialog = builder.create()
            val window = dialog.window
            // The dialog's window attributes are read, changed and written back, so the dialog
            // sits at the bottom of the screen.
            val wlp = window!!.attributes
            wlp.gravity = Gravity.BOTTOM
            window.attributes = wlp
            dialog.show()
        }
    }

    private lateinit var cityPagerAdapter: CityPagerAdapter

    private fun initViewPager() {
        // The parallax effect moves the view with id bg inside each page at half the swipe speed.
        val transformer = ParallaxPagerTransformer(R.id.bg)
        transformer.setSpeed(0.5f)

        viewPager.pageMargin = 20
        viewPager.setPageMarginDrawable(ColorDrawable(Color.BLACK))
        viewPager.setPageTransformer(false, transformer)
        cityPagerAdapter = CityPagerAdapter(this, supportFragmentManager)
        viewPager.adapter = cityPagerAdapter
        // Setting the offscreen limit to the page count keeps every page alive, so swiping never
        // destroys and rebuilds a city page.
        viewPager.offscreenPageLimit = cityPagerAdapter.count
    }

    private fun scheduleJobs() {
        CurrentLocationWeatherJob.scheduleJobIfNeed(this)
        // When the preference has never been set, it counts as true, so notification jobs are
        // scheduled by default. The location job is requested on every launch.
        val dailyNotification = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
            "daily_notification", true
        )
        if (dailyNotification) {
            MorningNotificationJob.scheduleJobIfNeed(this)
            AfternoonNotificationJob.scheduleJobIfNeed(this)
        }
    }

    fun deleteCity(position: Int) {
        // Reloads the cities and rebuilds every page, then moves to the given page. The caller
        // picks the position after the deletion.
        cityPagerAdapter.notifyDataSetChanged()
        viewPager.currentItem = position
    }

    fun closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.END)
    }

    internal var doubleBackToExitPressedOnce = false
    override fun onOpenMenu() {
        drawerLayout.openDrawer(GravityCompat.END)
    }

    private var isRate: Boolean = true
    fun resetPosition(cityKey: String) {
        isRate = false
        // The adapter must reload before indexOfCity runs, or a city that was just added would not
        // be found.
        cityPagerAdapter.notifyDataSetChanged()
        viewPager.offscreenPageLimit = cityPagerAdapter.count
        val index = cityPagerAdapter.indexOfCity(cityKey)
        viewPager.currentItem = index
        closeMenu()
    }

    fun resetPosition(position: Int) {
        viewPager.currentItem = position
        closeMenu()
    }

    class CityPagerAdapter(private val context: Context, fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Loaded once here, and loaded again on each notifyDataSetChanged. getItem and getCount
         * both read this list, so they always agree.
         */
        private var cities = DatabaseHelper.getInstance(context).listCity()

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                CurrentCityWeatherFragment()
            } else {
                // City pages are shifted by one. For example, with 3 cities the count is 4, and
                // page 2 shows cities[1].
                CityWeatherFragment.newInstance(cities[position - 1])
            }
        }

        override fun notifyDataSetChanged() {
            cities = DatabaseHelper.getInstance(context).listCity()
            super.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return cities.size + 1
        }

        // Page 0 is the current location, so city pages are shifted by one
        fun indexOfCity(cityKey: String): Int {
            return cities.indexOfFirst {
                // A key that is not in the list gives -1 + 1 = 0, so the pager falls back to the
                // current-location page.
                it.key == cityKey
            } + 1
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE tells the pager that no existing page is still valid, so every
            // notifyDataSetChanged rebuilds all pages, including after a deletion or a change of
            // order.
            return POSITION_NONE
        }
    }

    lateinit var nativeAdView: MonsterNativeAdView

    private fun initAds() {
    }

}
