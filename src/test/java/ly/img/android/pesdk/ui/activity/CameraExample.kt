/*
 * The qualifiers fix a 360x640 dp xhdpi screen, so the decor view that the screenshot is taken
 * from has the same size on every run. The activity is built with the settings list as an extra
 * and taken through setup. The main looper is then idled so posted layout work runs, and the whole
 * window is drawn into a bitmap of the decor view's size.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part for the camera: starts CameraPreviewActivity with a photo settings list and
 * writes a screenshot of its window to target/camera.png.
 * Run: mvn -B test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraExample {
    @Test
    fun openCamera() {
        val intent = Intent(Intent.ACTION_MAIN)
            .setClassName("ly.img.android", CameraPreviewActivity::class.java.name)
            .putExtra(BaseActivity.EXTRA_SETTINGS_LIST, PhotoEditorSettingsList())
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // A relative path, resolved against the directory the tests run in.
        val out = File("target/camera.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
    }
}
