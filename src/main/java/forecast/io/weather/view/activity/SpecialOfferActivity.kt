/*
 * Shows a full-screen, time-limited subscription offer that closes itself after five minutes.
 * onCreate lays out the screen, starts the countdown and fills the price and savings labels from
 * background lookups through IapHelper. The buy button either moves an existing monthly trial
 * subscription to YEAR_SALE or starts a new YEAR_SALE subscription. The billing result comes back
 * through onActivityResult, which hands it to the same helper. The back button is ignored, so the
 * screen closes through the close icon or the end of the countdown.
 */
package forecast.io.weather.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.appsflyer.adx.iap.IapHelper
import com.appsflyer.adx.iap.OnPurchasedListener

import forecast.io.weather.R
import forecast.io.weather.utils.setShowedSpecialOffer

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SpecialOfferActivity : AppCompatActivity(), OnPurchasedListener {

    /**
     * The lazy delegate is synchronized by default, so the first access may come from the io
     * threads in initSpecialOffer or initSavePercent.
     */
    private val iapHelper by lazy { IapHelper.getInstance(this) }

    companion object {
        /**
         * Product id of the discounted yearly subscription, used for the purchase, the offer price
         * and the savings figure.
         */
        const val YEAR_SALE = "subscription_yearly_saleoff2"

        fun launch(context: Context) {
            val intent = Intent(context, SpecialOfferActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Runs 5 * 60 * 1000 = 300000 ms and ticks every 1000 ms, and closing the activity when time
     * runs out ends the offer. It is created with the activity but only starts in onCreate.
     */
    private val countDownTimer = object : CountDownTimer(5 * 60 * 1000L, 1000L) {
        override fun onFinish() {
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            updateCountdown(millisUntilFinished)
        }
    }

    /**
     * Not calling super disables the back button, so the user must tap the close icon or wait for
     * the countdown.
     */
    override fun onBackPressed() {
        //do nothing
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 21 and up the content is drawn behind the status bar, and the bar gets a
        // translucent black tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.parseColor("#70000000")
        }

        setContentView(R.layout.activity_special_offer)

        // Started after setContentView because every tick looks up the countdown view in this
        // layout.
        countDownTimer.start()
        setShowedSpecialOffer()
        initSpecialOffer()
        initSavePercent()
        findViewById<ImageView>(R.id.finish).setOnClickListener({ finish() })

    }

    private fun initSpecialOffer() {
        // A user who holds the monthly trial is moved from it to YEAR_SALE, and any other user
        // starts a fresh YEAR_SALE subscription.
        findViewById<AppCompatButton>(R.id.getItNow).apply {
            setOnClickListener {
                if (iapHelper.isSubscribed("subscription_monthly_trial")) {
                    iapHelper.updateSubscription(this@SpecialOfferActivity, "subscription_monthly_trial", YEAR_SALE)
                } else {
                    iapHelper.onSubscription(this@SpecialOfferActivity, YEAR_SALE)
                }
            }
        }
        // Both price lookups run in parallel on io threads, and each result is handled on the main
        // thread as it arrives. Each result is routed by productId to its own label, so the order
        // of arrival does not matter, and errors are only printed.
        Observable.merge(
                Observable.create<SkuDetails> {
                    it.onNext(iapHelper.getSubscriptionListingDetails("subscription_yearly"))
                }.subscribeOn(Schedulers.io()),
                Observable.create<SkuDetails> {
                    it.onNext(iapHelper.getSubscriptionListingDetails(YEAR_SALE))
                }.subscribeOn(Schedulers.io())
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.productId ==  "subscription_yearly") {
                        findViewById<TextView>(R.id.priceOriginal).text = it.priceText
                    } else {
                        // The replacement is case-sensitive, so the string resource must contain
                        // exactly {price}.
                        findViewById<TextView>(R.id.priceOffer).text = getString(R.string.price_offer).replace("{price}", it.priceText, false)
                    }
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * The saving is measured against twelve months of the monthly trial price. For example,
     * monthly 10000000 gives 120000000 a year, and a yearly price of 37000000 gives 100 * 37000000
     * / 120000000 = 30 after Long division, so the label shows 70.
     */
    private fun initSavePercent() {
        Observable.create<Int> {
            val subscriptionDetailMonth = iapHelper.getSubscriptionListingDetails("subscription_monthly_trial")
            val subscriptionDetailYear = iapHelper.getSubscriptionListingDetails(YEAR_SALE)
            val yearFullPrice = subscriptionDetailMonth.priceLong * 12
            // A monthly price of 0 makes this divide by zero, and the exception goes to the empty
            // error handler, so the label keeps its layout text.
            val savePercent = 100 - (100 * subscriptionDetailYear.priceLong / (yearFullPrice)).toInt()
            it.onNext(savePercent)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Prints the localized save text followed by the percent, for example "Save
                    // 70%".
                    findViewById<TextView>(R.id.save84Text).text = "${getString(R.string.save)} $it%"
                }, {

                })
    }

    private fun updateCountdown(current: Long) {
        // For 272000 ms the minutes and seconds are 4 and 32, shown as "00:04:32".
        val minutes: Long = (current / 1000) / 60
        val seconds: Long = (current / 1000) % 60
        // compareTo(10) == -1 means seconds below 10, which get padded, so 9 seconds shows as
        // "09".
        val countTime: String = "00:0" + minutes + ":" + if (seconds.compareTo(10) == -1) "0$seconds" else seconds.toString()
        findViewById<TextView>(R.id.countdown).text = countTime
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the billing flow result to IapHelper so the purchase started by the button can
        // complete.
        iapHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {}
    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onDestroy() {
        // Cancelling stops later ticks from touching the views, and stops onFinish from calling
        // finish, once the activity is destroyed.
        countDownTimer.cancel()//Disable countdown
        super.onDestroy()
    }
}
