/*
 * On every resume, activities extending this show the premium-required dialog unless AppConfig
 * reports that ads are removed.
 */
package forecast.io.weather.view.activity

import androidx.appcompat.app.AppCompatActivity
import com.appsflyer.adx.commons.AppConfig
import forecast.io.weather.utils.showDialogRequirePremium

abstract class BasePremiumFeatureActivity: AppCompatActivity() {
    override fun onResume() {
        super.onResume()
        val appConfig = AppConfig.getInstance(this)
        if (!appConfig.isRemoveAds) {
            showDialogRequirePremium(this)
        }
    }
}
