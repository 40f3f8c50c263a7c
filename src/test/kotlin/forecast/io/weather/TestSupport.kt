package forecast.io.weather

import forecast.io.weather.helper.DatabaseHelper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** DatabaseHelper keeps one instance per class loader: each test gets one on its own empty database. */
fun freshDatabase() {
    DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        .set(null, DatabaseHelper(RuntimeEnvironment.getApplication()))
}

/** Runs the main looper until the background work that check waits for has been delivered. */
fun waitUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
