package forecast.io.weather

import forecast.io.weather.helper.DatabaseHelper
import org.robolectric.RuntimeEnvironment

/** DatabaseHelper keeps one instance per class loader: each test gets one on its own empty database. */
fun freshDatabase() {
    DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }
        .set(null, DatabaseHelper(RuntimeEnvironment.getApplication()))
}
