/*
 * Shows the newest gallery photo as this button's image. Construction posts a permission check
 * unless the shared initialLoadDone flag is set. When the media-read permission is already
 * granted, onPermissionGranted posts the start of loadLastImage. That task reads the view width on
 * the UI thread and queries MediaStore for images, newest first. It decodes the first acceptable
 * file and hands the bitmap and its rotation back to the UI thread.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import itemlist.PermissionChecker

import java.io.File

import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MediaStoreUtils
import ly.img.android.pesdk.utils.ThreadUtils

import app.AppContext

class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageButton(context, attrs, defStyle), PermissionChecker.Callback {

    val loadLastImage: ThreadUtils.Task = object : ThreadUtils.Task("LoadLastImage${System.identityHashCode(null)}") {
        override fun run() {
            // The task runs off the UI thread, so the width is read through it; that width becomes
            // the decode size.
            val size = ThreadUtils.runOnUiThread { measuredWidth }

            val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, dateTakenColumn)
            var rotation = 0
            var bitmap: Bitmap? = null

            AppContext.get().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    "${dateTakenColumn} DESC").use { cursor ->
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()

                    // rotation is reassigned on every visited row, so if no row qualifies the
                    // bitmap stays null while rotation holds the last row's value; a null or empty
                    // cursor leaves both at their defaults.
                    do {
                        // Read image orientation.
                        val imagePath = cursor.getString(1)
                        rotation = MediaStoreUtils.getImageRotation(imagePath)

                        // Check for valid image. This loop are iterating the gallery
                        // to find the first image.
                        if (imagePath.contains("DCIM") && File(imagePath).exists()) {
                            bitmap = BitmapUtils.decodeFile(imagePath, size, true)
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }

            // Runs even when nothing matched, so a null bitmap clears the image.
            ThreadUtils.runOnUiThread {
                setImageBitmap(bitmap)
                this@GalleryButton.rotation = rotation.toFloat()
            }
        }
    }

    init {
        if (!initialLoadDone) {
            // Posted so the check runs later on the UI thread rather than inside construction.
            post { loadIfPermitted() }
        }
    }

    private fun loadIfPermitted() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Without the permission nothing is loaded, and nothing here requests it.
        if (PermissionChecker.hasAllPermissions(context, permissions)) {
            onPermissionGranted()
        }
    }

    override fun onPermissionGranted() {
        post { loadLastImage.start() }
    }

    override fun onPermissionDenied() {}

    companion object {
        /**
         * Serves both as a projected column and as the descending sort key.
         */
        private val dateTakenColumn = MediaStore.Images.Media.DATE_TAKEN

        @JvmField
        var initialLoadDone = false
    }
}
