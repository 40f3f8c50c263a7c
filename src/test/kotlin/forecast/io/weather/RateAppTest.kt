/*
 * Checks the rate prompt shown on home launches, whose count is kept in AppConfig under
 * rate_value. launchHome starts home from the launcher intent. rate lets the dialog's star
 * animation run, sets the stars and presses a button. The tests seed or read rate_value to bring a
 * launch to the prompt and to see the prompt stop.
 */
package forecast.io.weather

import android.content.DialogInterface
import android.content.Intent
import android.widget.RatingBar
import com.appsflyer.adx.commons.AppConfig
import com.appsflyer.adx.feedback.FeedbackActivity
import forecast.io.weather.view.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RateAppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read on each use, so it reflects the value written by the last launch or answer.
     */
    private val rateValue get() = AppConfig.getInstance(app).getInteger("rate_value")

    private fun launchHome() = Robolectric.buildActivity(HomeActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /** Lets the star animation end, gives the stars and presses the button. */
    private fun rate(stars: Float, button: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Two seconds of main-looper time so the star animation ends before the rating is set.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = stars
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun fiveStarsAfterThreeLaunchesOpenTheStorePageAndStopThePrompt() {
        // Three launches show no prompt and leave rate_value at 3; the fourth launch is the one
        // that prompts.
        repeat(3) { launchHome() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(3, rateValue)

        val home = launchHome()
        rate(5f, DialogInterface.BUTTON_NEGATIVE)
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is addressed by the app's package in the id query parameter.
        assertEquals(app.packageName, store.data!!.getQueryParameter("id"))

        val shown = ShadowAlertDialog.getLatestAlertDialog()
        launchHome()
        // Same dialog object as before, so the fifth launch showed no new prompt.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun fewerStarsOpenFeedbackAndCancelAlsoStopsThePrompt() {
        AppConfig.getInstance(app).putInteger("rate_value", 3)
        val home = launchHome()
        rate(3f, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Under five stars, feedback opens and rate_value becomes 10, which the test treats as the
        // prompt having stopped.
        assertEquals(10, rateValue)

        // Reset to 3 so the next launch prompts again; the neutral button starts nothing yet also
        // sets 10.
        AppConfig.getInstance(app).putInteger("rate_value", 3)
        val again = launchHome()
        rate(5f, DialogInterface.BUTTON_NEUTRAL)
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals(10, rateValue)
    }
}
