/*
 * Runs the premium subscription screen. It registers itself with the shared IapHelper as the
 * purchase listener, and its two buttons start either the monthly trial or the yearly plan. Store
 * listing details for both plans are fetched on the RxJava io scheduler and written into views on
 * the main thread. A savings percentage is computed from the two prices. A successful purchase
 * sets AppConfig.isRemoveAds and posts UPDATE_VIP_STATE on EventBus, and activity results are
 * forwarded to the helper so it can finish the billing flow.
 */
package forecast.io.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.appsflyer.adx.commons.AppConfig
import com.appsflyer.adx.iap.IapHelper
import com.appsflyer.adx.iap.OnPurchasedListener

import forecast.io.weather.App
import forecast.io.weather.R
import forecast.io.weather.core.EventsBus
import forecast.io.weather.utils.isShowedSpecialOffer
import forecast.io.weather.utils.showDialogBillingError
import forecast.io.weather.utils.showDialogPurchased

import org.greenrobot.eventbus.EventBus

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class PremiumBasicActivity : AppCompatActivity(), OnPurchasedListener {
    companion object {
        const val MONTHLY = "subscription_monthly_trial"
        const val YEAR = "subscription_yearly"

        fun launch(context: Context) {
            val intent = Intent(context, PremiumBasicActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access in onCreate, then shared by the button handlers, the price lookups
     * and the result forwarding.
     */
    private val iapHelper by lazy {
        IapHelper.getInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window draws behind a translucent status bar. This is limited to API 21 and up
        // because statusBarColor only exists from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            with(window) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                statusBarColor = Color.parseColor("#70000000")
            }
        }
        setContentView(R.layout.activity_premium)

        // Registered before any button can be tapped, so onProductPurchased and onBillingError
        // reach this activity.
        iapHelper.addOnBillingListener(this)

        initMonthlyCost()
        initSubscribeAnnually()
        initDiscount()
    }

    private fun initMonthlyCost() {
        findViewById<AppCompatButton>(R.id.freeTrial).setOnClickListener {
            iapHelper.onSubscription(this, MONTHLY)
        }
        // The listing lookup runs on the io scheduler, and the result is delivered on the main
        // thread, where the views can be touched.
        Observable.create(object : Observable.OnSubscribe<SkuDetails> {
            override fun call(subscriber: Subscriber<in SkuDetails>?) {
                subscriber?.onNext(iapHelper.getSubscriptionListingDetails(MONTHLY))
                subscriber?.onCompleted()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<SkuDetails> {
                override fun call(sku: SkuDetails?) {
                    findViewById<TextView>(R.id.percentInfoText).text =
                        "${getString(R.string.percent_save_info)} ${sku!!.priceText}"
                }
            }, object : Action1<Throwable> {
                override fun call(error: Throwable?) {
                    error?.printStackTrace()
                }
            })
    }

    private fun initSubscribeAnnually() {
        findViewById<Button>(R.id.subscribeAnnually).setOnClickListener {
            // A current monthly subscriber is moved from MONTHLY to YEAR instead of being given a
            // second subscription.
            if (iapHelper.isSubscribed(MONTHLY)) {
                iapHelper.updateSubscription(this, MONTHLY, YEAR)
            } else {
                iapHelper.onSubscription(this, YEAR)
            }
        }
        Observable.create(object : Observable.OnSubscribe<SkuDetails> {
            override fun call(subscriber: Subscriber<in SkuDetails>?) {
                subscriber?.onNext(iapHelper.getSubscriptionListingDetails(YEAR))
                subscriber?.onCompleted()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<SkuDetails> {
                override fun call(sku: SkuDetails?) {
                    findViewById<Button>(R.id.subscribeAnnually).text = "${getString(R.string.subscribe_annually)}\n${sku!!.priceText}"
                }
            }, object : Action1<Throwable> {
                override fun call(error: Throwable?) {
                    error?.printStackTrace()
                }
            })
    }

    private fun initDiscount() {
        // Unlike the other lookups, this one needs both listings before it can emit a single
        // value.
        Observable.create(object : Observable.OnSubscribe<Int> {
            override fun call(subscriber: Subscriber<in Int>?) {
                val monthlyPrice = iapHelper.getSubscriptionListingDetails(MONTHLY).priceLong
                val yearPrice = iapHelper.getSubscriptionListingDetails(YEAR).priceLong
                // Yearly cost is taken as a percentage of twelve monthly payments. Integer
                // division truncates the result. For example, with monthly 1000 and yearly 9000,
                // the result is 900000 / 12000 = 75, so the screen shows "save 25%". With a yearly
                // price of 9500, the result is 79, so the screen shows 21%.
                val discount = (yearPrice * 100) / (monthlyPrice * 12)
                subscriber?.onNext(100 - discount.toInt())
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Int> {
                override fun call(discount: Int?) {
                    findViewById<TextView>(R.id.savePercentText).text = "${getString(R.string.save)} $discount%"
                }
            }, object : Action1<Throwable> {
                // On failure, such as a missing listing, savePercentText keeps its layout text.
                override fun call(error: Throwable?) {
                    // errors are ignored
                }
            })
    }

    /**
     * Takes a View so it can serve as a click handler. It goes through finish so the special-offer
     * check below still runs.
     */
    fun closeActivity(view: View) {
        finish()
    }

    /**
     * Every way of closing passes through here. SpecialOfferActivity is started first unless
     * isShowedSpecialOffer() is true or ads are already removed.
     */
    override fun finish() {
        if (!isShowedSpecialOffer()) {
            val appConfig = AppConfig.getInstance(this)
            if (!appConfig.isRemoveAds) {
                val intent = Intent(this, SpecialOfferActivity::class.java)
                startActivity(intent)
            }
        }
        super.finish()
    }

    /**
     * The same handling is used for any product id, and details is not read.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        val appConfig = AppConfig.getInstance(this)
        appConfig.isRemoveAds = true

        // Posts UPDATE_VIP_STATE so that EventBus subscribers can react to the new premium state.
        EventBus.getDefault().post(EventsBus.UPDATE_VIP_STATE)

        showDialogPurchased(this)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showDialogBillingError(this)
    }

    /**
     * Billing flows started by onSubscription and updateSubscription return their results through
     * this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass on the activity result to the helper for handling
        iapHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Takes a View for use as a click handler, and hands the restore work to
     * App.onIapInitCompleted.
     */
    fun restorePurchases(view: View) {
        (application as App).onIapInitCompleted()
    }
}
