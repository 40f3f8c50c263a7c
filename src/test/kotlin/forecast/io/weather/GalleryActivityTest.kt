/*
 * Drives GalleryActivity under Robolectric against an in-memory media store. DeviceImages records
 * each inserted DATA path and answers queries with those paths. openGallery registers that
 * provider under MediaStore.AUTHORITY, inserts the given paths, then builds and sets up the
 * activity from the caller's intent. The test here checks that saving with nothing picked shows
 * the invalid-selection toast and leaves the activity open. HomeScreenTest reuses openGallery for
 * its photo-picking flow.
 */
package forecast.io.weather

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import forecast.io.weather.view.activity.GalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The device's media store: images saved on it are listed back. */
    class DeviceImages : ContentProvider() {
        // Kept in insertion order, nulls included, so query returns rows in the order openGallery
        // inserted them.
        private val paths = ArrayList<String?>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = uri.also { paths.add(values!!.getAsString(MediaStore.MediaColumns.DATA)) }
        // Builds a cursor with whatever projection the caller asked for and fills every row with a
        // path and the fixed text "Camera". Rows only fit when the projection has exactly two
        // columns, path first.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { paths.forEach { addRow(arrayOf(it, "Camera")) } }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /** Opens the gallery that intent starts, on a device holding these images. */
        fun openGallery(intent: Intent, vararg images: String?): GalleryActivity {
            val app = RuntimeEnvironment.getApplication()
            // Each call registers a fresh DeviceImages, so paths from an earlier call are not
            // carried over. It must come before the inserts, because this is what routes
            // contentResolver calls on the media authority to DeviceImages.
            Robolectric.setupContentProvider(DeviceImages::class.java, MediaStore.AUTHORITY)
            images.forEach { app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.MediaColumns.DATA, it) }) }
            return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        }
    }

    @Test
    fun savingWithNothingPickedWarnsAndStays() {
        val gallery = openGallery(Intent(app, GalleryActivity::class.java).putExtra("city", "lyon"), "/sdcard/DCIM/a.jpg")
        shadowOf(gallery).clickMenuItem(R.id.menu_selected)
        assertEquals(app.getString(R.string.image_select_invalid), ShadowToast.getTextOfLatestToast())
        assertFalse(gallery.isFinishing)
    }
}
