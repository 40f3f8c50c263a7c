/*
 * Exercises the premium and special-offer screens and the home menu's remove-ads entry under
 * Robolectric. Setup clears the IapHelper singleton and makes IO-scheduled Rx work and AsyncTasks
 * run inline, so their work completes within each step. Teardown clears the singleton again and
 * resets the Rx hooks. openStore binds BillingServiceStandIn as the billing service and
 * initialises IapHelper; tests that skip it run with no store. Purchases go through the
 * intent-sender request the premium screen starts, answered with the intent returned by the
 * store's buy.
 */
package forecast.io.weather

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.view.View
import android.widget.TextView
import com.android.vending.billing.BillingServiceStandIn
import com.appsflyer.adx.commons.AppConfig
import com.appsflyer.adx.iap.IapHelper
import forecast.io.weather.view.activity.HomeActivity
import forecast.io.weather.view.activity.PremiumBasicActivity
import forecast.io.weather.view.activity.SpecialOfferActivity
import forecast.io.weather.view.fragment.MenuFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/** Taps the view showing this text, as a user does. */
private fun Activity.tap(text: Int) =
    ArrayList<View>().also { window.decorView.findViewsWithText(it, getString(text), View.FIND_VIEWS_WITH_TEXT) }[0].performClick()

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app = RuntimeEnvironment.getApplication()
    // A getter, so each read asks AppConfig afresh for the remove-ads flag.
    private val isVip get() = AppConfig.getInstance(app).isRemoveAds

    // IapHelper is a process-wide singleton: each test starts and ends without a billing processor.
    private fun dropIapHelper() = IapHelper::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    @Before fun setUp() {
        dropIapHelper()
        // Rx work scheduled on IO runs immediately on the calling thread, so the tests need no
        // waiting for it.
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        // AsyncTasks run inline as soon as they are executed.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After fun tearDown() {
        dropIapHelper()
        // Undone so the immediate scheduler does not carry over into other test classes.
        RxJavaHooks.reset()
    }

    /** The store is present: the stand-in is the billing service bound, and billing starts as App does. */
    private fun openStore(): BillingServiceStandIn {
        val store = BillingServiceStandIn(app)
        // Registered so the billing bind intent, limited to the store package, resolves to a
        // service component.
        val service = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.android.vending"; name = "Billing" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), service)
        // Binding to that component hands back the store object as the service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "Billing"), store)
        IapHelper.getInstance(app).init()
        // Lets work posted during init run before the test continues.
        ShadowLooper.idleMainLooper()
        return store
    }

    @Test
    fun unpaidPremiumShowsNoPriceBuysNothingAndClosingOffersTheSpecialOfferOnce() {
        val premium = Robolectric.buildActivity(PremiumBasicActivity::class.java).setup().get()
        // With no store there are no prices, so the info text stays empty.
        assertEquals("", premium.findViewById<TextView>(R.id.percentInfoText).text)
        premium.findViewById<View>(R.id.freeTrial).performClick()
        premium.tap(R.string.restore_purchases)
        // No purchase flow was launched by free trial or restore, and the user is still not VIP.
        assertNull(shadowOf(premium).lastIntentSenderRequest)
        assertFalse(isVip)

        // Closing premium finishes it and starts the special offer.
        premium.tap(R.string.close)
        assertTrue(premium.isFinishing)
        val offerIntent = shadowOf(premium).nextStartedActivity
        assertEquals(SpecialOfferActivity::class.java.name, offerIntent.component!!.className)
        val offer = Robolectric.buildActivity(SpecialOfferActivity::class.java, offerIntent).setup().get()
        offer.findViewById<View>(R.id.finish).performClick()
        assertTrue(offer.isFinishing)

        val again = Robolectric.buildActivity(PremiumBasicActivity::class.java).setup().get()
        again.tap(R.string.close)
        // The second close starts nothing, because the offer has already been shown once.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun subscribingInTheStoreMakesVipAndTheMenuHidesRemoveAds() {
        val store = openStore()
        assertFalse(isVip)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Read once here; the same view is checked after the purchase to see its visibility change
        // while home is open.
        val removeAds = home.supportFragmentManager.fragments.first { it is MenuFragment }.view!!.findViewById<View>(R.id.removeAds)
        assertEquals(View.VISIBLE, removeAds.visibility)
        removeAds.performClick()
        val premium = Robolectric.buildActivity(PremiumBasicActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        premium.findViewById<View>(R.id.subscribeAnnually).performClick()
        // Tapping annual starts an activity carrying the product id and also makes an
        // intent-sender request; that request's code routes the result back.
        assertEquals(PremiumBasicActivity.YEAR, shadowOf(premium).nextStartedActivity.getStringExtra("productId"))
        val purchaseFlow = shadowOf(premium).lastIntentSenderRequest
        // The intent from store.buy is delivered as the RESULT_OK answer to the purchase request.
        shadowOf(premium).callOnActivityResult(purchaseFlow.requestCode, Activity.RESULT_OK, store.buy(PremiumBasicActivity.YEAR))
        ShadowLooper.idleMainLooper()

        assertTrue(isVip)
        assertTrue(premium.isFinishing)
        // A completed purchase finishes premium without starting the special offer.
        assertNull(shadowOf(premium).nextStartedActivity)
        assertEquals(View.GONE, removeAds.visibility)
    }

    @Test
    fun restorePurchasesAppliesWhatTheStoreOwns() {
        val store = openStore()
        val premium = Robolectric.buildActivity(PremiumBasicActivity::class.java).setup().get()
        // Owned in the store without any flow in the app; VIP stays false until restore runs.
        store.buy(SpecialOfferActivity.YEAR_SALE)
        assertFalse(isVip)
        premium.tap(R.string.restore_purchases)
        ShadowLooper.idleMainLooper()
        assertTrue(isVip)
    }

    @Test
    fun storePricesShowWithSavePercentAndTheOfferCountsDownFromFiveMinutes() {
        val store = openStore()
        // Prices in micro-units: 4_990_000 is 4.99.
        store.setPrice(PremiumBasicActivity.MONTHLY, "$4.99", 4_990_000)
        store.setPrice(PremiumBasicActivity.YEAR, "$29.99", 29_990_000)
        store.setPrice(SpecialOfferActivity.YEAR_SALE, "$9.99", 9_990_000)
        val premium = Robolectric.buildActivity(PremiumBasicActivity::class.java).setup().get()
        assertEquals("Free for 3 days, then $4.99", premium.findViewById<TextView>(R.id.percentInfoText).text)
        assertEquals("Subscribe annually\n$29.99", premium.findViewById<TextView>(R.id.subscribeAnnually).text)
        assertEquals("Save 50%", premium.findViewById<TextView>(R.id.savePercentText).text)

        val offer = Robolectric.buildActivity(SpecialOfferActivity::class.java).setup().get()
        val text = { id: Int -> offer.findViewById<TextView>(id).text.toString() }
        assertEquals("Save 84%", text(R.id.save84Text))
        assertEquals("$29.99", text(R.id.priceOriginal))
        assertEquals("Only $9.99 for the first year", text(R.id.priceOffer))
        // Each tick shows the whole seconds left: the five minutes have begun at the first.
        assertEquals("00:04:59", text(R.id.countdown))
        // 54 more seconds: 4:59 − 0:54 = 4:05.
        ShadowLooper.idleMainLooper(54, TimeUnit.SECONDS)
        assertEquals("00:04:05", text(R.id.countdown))
        // Back is ignored while the countdown runs.
        offer.onBackPressed()
        assertFalse(offer.isFinishing)
        // 246 more seconds take 4:05 to zero, and the offer then finishes itself.
        ShadowLooper.idleMainLooper(246, TimeUnit.SECONDS)
        assertTrue(offer.isFinishing)
    }
}
