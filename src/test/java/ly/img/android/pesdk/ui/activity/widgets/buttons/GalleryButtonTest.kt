/*
 * Checks that the gallery button shows the newest image from the camera folder, and only once
 * reading images is permitted. A fake MediaStore provider answers every query with fixed rows
 * sorted by date taken, newest first. image() writes small coloured PNGs under a temporary root.
 * showButton() puts a new button into a fresh activity and pumps the main looper until a drawable
 * appears or the wait runs out. Sorted, the rows are Download/newest.png (4), DCIM/deleted.png
 * (3), DCIM/new.png (2) and DCIM/old.png (1), and the test expects DCIM/new.png: the newest row
 * that lies in DCIM and exists on disk.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryButtonTest {
    /** The gallery: rows of (id, path, date taken), answered newest first as asked. */
    class Gallery(private val rows: List<Array<Any>>) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(projection).apply { rows.sortedByDescending { it[2] as Long }.forEach { addRow(it) } }
        /**
         * Writes are not supported: they return null or zero, so the fake serves reads only.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun image(dir: File, name: String, color: Int) = File(dir, name).apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun showButton(waitMillis: Long): GalleryButton {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = GalleryButton(activity)
        activity.setContentView(button)
        // The worker asks the main thread for the button's width, then hands the image back to it.
        val end = System.currentTimeMillis() + waitMillis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (button.drawable == null && System.currentTimeMillis() < end)
        return button
    }

    @Test
    fun showsTheNewestCameraImageOnlyWithPermission() {
        // Creates a unique empty file only to claim a name, then turns it into a directory.
        val root = File.createTempFile("gallery", "").apply { delete(); mkdirs() }
        val older = image(root, "DCIM/old.png", Color.RED)
        val newer = image(root, "DCIM/new.png", Color.GREEN)
        val download = image(root, "Download/newest.png", Color.BLUE)
        val missing = File(root, "DCIM/deleted.png")
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Gallery(listOf(
            arrayOf(1L, older.path, 1L), arrayOf(2L, newer.path, 2L), arrayOf(3L, download.path, 4L), arrayOf(4L, missing.path, 3L))))

        assertNull(showButton(500).drawable)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val button = showButton(5000)
        // Robolectric records the path a bitmap was decoded from, so this names the file that was
        // shown.
        assertEquals(newer.path, shadowOf((button.drawable as BitmapDrawable).bitmap).createdFromPath)
    }
}
