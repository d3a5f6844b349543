/*
 * Tests the camera screen's flows. A shutter press either opens the editor on the captured file or
 * returns that file as the result. A gallery pick opens the editor only for a decodable image. The
 * flash button steps through its modes, and recreating the activity keeps its state handler. Each
 * test builds the activity from an intent that carries a photo settings list, clicks its views,
 * and idles the main looper so posted work runs before it checks started activities, results and
 * state.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import export.ExportResult
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.utils.ThreadUtils
import models.FlashMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraPreviewActivityTest {
    private fun cameraController(openEditor: Boolean): ActivityController<CameraPreviewActivity> {
        val list = PhotoEditorSettingsList()
        // This flag decides whether a capture starts the editor or ends the camera with the
        // picture as its result; the two picture tests take one branch each.
        list.getSettings(CameraSettings::class.java).doOpenEditorAfterCapture = openEditor
        val intent = Intent().setClassName("ly.img.android", CameraPreviewActivity::class.java.name)
            .putExtra(BaseActivity.EXTRA_SETTINGS_LIST, list)
        // The controller is returned rather than the activity, so a test can recreate it.
        return Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup()
    }

    private fun startCamera(openEditor: Boolean): CameraPreviewActivity {
        val activity = cameraController(openEditor).get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun takePicture(activity: CameraPreviewActivity) {
        // Idling after the click runs the work that the press posted to the main looper.
        activity.findViewById<android.view.View>(R.id.shutter_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The captured file holds the stand-in camera's picture. */
    private fun assertPicture(uri: Uri?) {
        assertNotNull(uri)
        // The URI is a file URI, so its path is decoded directly from disk.
        val bitmap = BitmapFactory.decodeFile(File(uri!!.path!!).path)
        assertEquals(1024, bitmap.width)
        assertEquals(768, bitmap.height)
    }

    @Test
    fun pictureOpensTheEditorOnIt() {
        val activity = startCamera(openEditor = true)
        takePicture(activity)

        val started = shadowOf(activity).nextStartedActivityForResult
        // The camera starts the editor with request code 2; the gallery pick below uses 1.
        assertEquals(2, started.requestCode)
        assertEquals(EditorActivity::class.java.name, started.intent.component!!.className)
        val list = started.intent.getParcelableExtra<SettingsList>(BaseActivity.EXTRA_SETTINGS_LIST)!!
        val source = list.getSettings(LoadSettings::class.java).source
        // The editor's source is the same URI that the camera state wrote the capture to.
        assertEquals(activity.cameraState.outputUri, source)
        assertPicture(source)
    }

    @Test
    fun withoutTheEditorThePictureIsTheResult() {
        val activity = startCamera(openEditor = false)
        takePicture(activity)
        // Background work is waited for before the main looper is drained, because the result is
        // checked only after both have run.
        ThreadUtils.ensureIdle()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val uri = result.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI)
        // With no editor step, the result URI and the source URI name the same file.
        assertEquals(uri, result.getParcelableExtra<Uri>(ExportResult.EXTRA_SOURCE_URI))
        assertPicture(uri)
        // No activity at all was started on this path.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun galleryPickOpensTheEditorOnItAndRejectsOtherFiles() {
        val activity = startCamera(openEditor = true)
        activity.findViewById<android.view.View>(R.id.gallery_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, pick.requestCode)
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val text = File.createTempFile("note", ".txt").apply { writeText("not an image") }
        // A text file sent back as a successful pick is rejected, and no editor is started.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(text)))
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        val image = File.createTempFile("picked", ".png")
        image.outputStream().use {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // An 8x8 PNG passes the check; the editor's load settings receive the picked file's own
        // URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2, editor.requestCode)
        val list = editor.intent.getParcelableExtra<SettingsList>(BaseActivity.EXTRA_SETTINGS_LIST)!!
        assertEquals(Uri.fromFile(image), list.getSettings(LoadSettings::class.java).source)
    }

    @Test
    fun flashCyclesAutoOffOnAndShowsTheMode() {
        val activity = startCamera(openEditor = true)
        val flash = activity.findViewById<android.view.View>(R.id.flash_button)
        val label = activity.findViewById<TextView>(R.id.label_flash)
        val state = activity.stateHandler[CameraState::class]
        // A new camera starts on AUTO; each click moves one step, from AUTO to OFF and then to ON.
        assertEquals(FlashMode.AUTO, state.flashMode)

        flash.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FlashMode.OFF, state.flashMode)
        // The label follows the mode with the matching string resource.
        assertEquals(activity.getString(R.string.label_flash_off), label.text)

        flash.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FlashMode.ON, state.flashMode)
        assertEquals(activity.getString(R.string.label_flash_on), label.text)
    }

    @Test
    fun aRotatedCameraKeepsItsStateAndListsTheFilters() {
        val controller = cameraController(openEditor = true)
        val stateHandler = controller.get().stateHandler
        // recreate destroys and rebuilds the activity as a configuration change would; the
        // assertion below requires the new instance to reuse the same handler.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(stateHandler, controller.get().stateHandler)
        val filters = controller.get().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.filter_list)
        // The filter list is filled again after recreation.
        assertTrue(filters.adapter!!.itemCount > 0)
    }
}
