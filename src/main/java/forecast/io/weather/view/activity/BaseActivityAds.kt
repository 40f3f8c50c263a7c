/*
 * Loads an interstitial ad on create and shows it when a subclass activity finishes, in both cases
 * only while canShowAdsAtHome allows it.
 */
package forecast.io.weather.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.adx.ads.MonsterInterstitialAd
import forecast.io.weather.utils.canShowAdsAtHome
import forecast.io.weather.utils.setLastDayShowAds
import java.util.Calendar

abstract class BaseActivityAds: AppCompatActivity() {
    private val monsterFullAds by lazy { MonsterInterstitialAd(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (canShowAdsAtHome()) {
            monsterFullAds.loadAd()
        }
    }

    override fun finish() {
        // The ad is shown only if loading has completed by this point, and the current time is
        // saved as the last ads day just before showing it.
        if (canShowAdsAtHome() && monsterFullAds.isAdLoaded) {
            val calendar = Calendar.getInstance()
            setLastDayShowAds(calendar.time)
            monsterFullAds.showAd()
        }

        super.finish()
    }
}
