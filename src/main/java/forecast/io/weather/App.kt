/*
 * Sets up the application at startup. It forces dark night mode, starts Crashlytics, registers
 * WeatherJobCreator with JobManager, initializes Hawk storage and starts IapHelper, which later
 * calls onIapInitCompleted. That callback reads owned purchases off the main thread and stores
 * whether ads are removed in AppConfig. It then posts UPDATE_VIP_STATE to the default EventBus on
 * the main thread.
 */
package forecast.io.weather

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.appsflyer.adx.commons.AppConfig
import com.appsflyer.adx.iap.IapHelper
import com.appsflyer.adx.iap.OnIapInitCompleted
import com.crashlytics.android.Crashlytics
import com.evernote.android.job.JobManager
import com.facebook.ads.AudienceNetworkAds
import com.orhanobut.hawk.Hawk

import forecast.io.weather.core.EventsBus
import forecast.io.weather.job.WeatherJobCreator

import io.fabric.sdk.android.Fabric

import org.greenrobot.eventbus.EventBus

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class App : MultiDexApplication(), OnIapInitCompleted {
    override fun onCreate() {
        super.onCreate()

        //main thread
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        Fabric.with(this, Crashlytics())

        JobManager.create(this).addJobCreator(WeatherJobCreator())

        //facebook
        AudienceNetworkAds.isInAdsProcess(this)

        //storage
        Hawk.init(this).build()

        //billing
        IapHelper.getInstance(this).init()

        //setting
        initStrictMode()


    }

    override fun onIapInitCompleted() {

        // Purchase lookup runs on the io scheduler, and only the EventBus post returns to the main
        // thread. The event is sent whether isVip is true or false, and it carries no value.
        Observable.create<Boolean> {
            val iapHelper = IapHelper.getInstance(this)
            iapHelper.loadOwnedPurchasesFromGoogle()

            // Kotlin's infix or does not short-circuit, so every isSubscribed call runs. isVip is
            // true if any of the three subscriptions is active.
            val yearActive = iapHelper.isSubscribed("subscription_monthly_trial") or
                    iapHelper.isSubscribed("subscription_yearly")

            val isVip = iapHelper.isSubscribed("subscription_yearly_saleoff2") or
                    yearActive

            val appConfig = AppConfig.getInstance(this)
            appConfig.setRemoveAds(isVip)

            it.onNext(isVip)
            it.onCompleted()

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                EventBus.getDefault().post(EventsBus.UPDATE_VIP_STATE)
            }
    }

    private fun initStrictMode() {

    }


}
