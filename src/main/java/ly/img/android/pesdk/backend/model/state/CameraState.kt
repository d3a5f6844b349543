/*
 * Tracks the camera screen's runtime state: the Uri the next picture is written to, and the flash
 * mode and camera facing, which are read and written through preference wrappers keyed by
 * CameraStatePreferenceKey. Camera events and setters signal named changes through markChanged and
 * store nothing else. takePicture fetches CameraSettings, sets outputUri according to outputType,
 * and then calls one of its two callbacks. Because outputUri is assigned before any callback runs,
 * callers can read it inside onSuccess.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.export.OutputFormat
import app.export.SourceType as OutputType
import java.io.File
import java.io.IOException
import models.CameraFacing
import models.FlashMode
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BooleanPreference
import ly.img.android.pesdk.utils.FileUtils
import ly.img.android.pesdk.utils.GenericPreference
import ly.img.android.pesdk.utils.Preference

/**
 * This state holds the reference to the picture taken from camera and prepared to be returned.
 *
 * @see CameraSettings
 */
open class CameraState @JvmOverloads constructor(parcel: Parcel? = null) : ly.img.android.pesdk.backend.model.state.manager.ImglySettings(parcel) {
    /**
     * Null until takePicture assigns it, and reset to null when creating a temporary file fails.
     */
    var outputUri: Uri? = null

    private val hdrOnPref: BooleanPreference = BooleanPreference(CameraStatePreferenceKey.HDR_ON)
    private val flashModePref: GenericPreference<FlashMode> = GenericPreference(CameraStatePreferenceKey.FLASH_MODE)
    private val cameraFacingPref: GenericPreference<CameraFacing> = GenericPreference(CameraStatePreferenceKey.CAMERA_FACING)
    /**
     * Read from the preference on every access, with no local copy.
     */
    open val cameraFacing: CameraFacing
        get() = cameraFacingPref.get()

    open val flashMode: FlashMode
        get() = flashModePref.get()

    override fun isRevertible(): Boolean = false

    /**
     * The notify methods only emit an event name through markChanged and change no field.
     */
    open fun notifyFilterPanelClose() {
        markChanged("CameraState.FILTER_PANEL_CLOSE")
    }

    open fun notifyFilterPanelOpen() {
        markChanged("CameraState.FILTER_PANEL_OPEN")
    }

    open fun notifyIsReady() {
        markChanged("CameraState.IS_READY")
    }

    open fun notifyPhotoRollCanceled() {
        markChanged("CameraState.PHOTO_ROLL_CANCELED")
    }

    open fun notifyPhotoRollOpen() {
        markChanged("CameraState.PHOTO_ROLL_OPEN")
    }

    open fun notifyPictureTake() {
        markChanged("CameraState.PICTURE_TAKE")
    }

    open fun notifyPictureTaken() {
        markChanged("CameraState.PICTURE_TAKEN")
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    open fun takePicture(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        // outputType picks the branch, and any type not listed below falls through without calling
        // either callback.
        val camera_settings = getStateModel(CameraSettings::class.java)
        when (camera_settings.outputType) {
            OutputType.TEMP -> {
                try {
                    // Creates an empty file in the default temporary directory, named with the
                    // imgly_ prefix and the .jpg suffix.
                    outputUri = Uri.fromFile(File.createTempFile("imgly_", ".jpg"))
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Cleared so that a Uri left over from an earlier capture is not mistaken for
                    // this one.
                    outputUri = null
                    onError()
                }
            }
            OutputType.USER_URI -> {
                // The configured Uri is passed on as it is, and onSuccess runs even when it is
                // null.
                outputUri = camera_settings.outputUri
                onSuccess()
            }
            OutputType.GALLERY_URI -> {
                // An unset folder is passed as an empty string. An unset name falls back to the
                // current time in milliseconds and goes through SaveSettings.fileNameGenerator().
                // The result arrives in the lambda, and a null uri leads to onError.
                FileUtils.createGalleryUri(
                        activity, OutputFormat.IMAGE_JPEG,
                        camera_settings.outputFolder ?: "",
                        SaveSettings.fileNameGenerator()(camera_settings.outputName ?: System.currentTimeMillis().toString())

                ) {
                    // Stored before the check, so even a failed result overwrites the previous
                    // Uri.
                    outputUri = it
                    if (outputUri == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * The new value is stored first so that listeners reacting to the change read the updated
     * facing.
     */
    open fun setCameraFacing(cameraFacing: CameraFacing) {
        cameraFacingPref.set(cameraFacing)

        markChanged("CameraState.CAMERA_FACE_SWITCH")
    }

    /**
     * Same order as setCameraFacing: store, then signal FLASH_MODE.
     */
    open fun setFlashMode(flashMode: FlashMode) {
        flashModePref.set(flashMode)

        markChanged("CameraState.FLASH_MODE")
    }

    /**
     * Each key pairs its enum name with a default value, for example FLASH_MODE with
     * FlashMode.AUTO.
     */
    private enum class CameraStatePreferenceKey(defaultValue: Any) : Preference.PreferenceKey {
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        /**
         * The descriptor is built from the enum constant's name, so renaming a constant changes
         * its key.
         */
        override val preference: Preference.PreferenceDescriptor = Preference.PreferenceDescriptor(name, defaultValue)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraState> {
            override fun newArray(size: Int): Array<CameraState?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): CameraState {
                return CameraState(source)
            }
        }
    }
}
