/*
 * Holds the camera's capture options as delegated properties, each backed by a PropertyBuilder
 * declared above it. CameraState.takePicture reads outputType to choose where the picture goes,
 * then uses outputUri, outputFolder or outputName depending on that type. The GPS location
 * provider is built by reflection from a configured class and cached once created. The settings
 * report themselves as not revertible and are rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.export.SourceType as OutputType
import ly.img.android.acs.LifecycleCallback
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This settings saves all camera relevant options.
 *
 *
 * Beside the data output options like output folder, output name, output uri and output type you can set
 * the class of the GPS location provider and the background color.
 *
 * @see CameraState
 */
open class CameraSettings @JvmOverloads constructor(parcel: Parcel? = null) : ly.img.android.pesdk.backend.model.state.manager.ImglySettings(parcel) {
    /**
     * The builders must stay above the delegated properties that use them, because Kotlin runs
     * property initializers top to bottom and a delegate must not refer to a builder that is not
     * yet set.
     */
    private val doOpenEditorAfterCaptureSetting = PropertyBuilder(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * The default is four floats, zeros followed by a final 1.
     */
    private val backgroundColorSetting = PropertyBuilder(floatArrayOf(0f, 0f, 0f, 1f), FloatArray::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private val gpsLocationProviderClassSetting = PropertyBuilder<Class<out LifecycleCallback>?>(null, Class::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private val outputFolderSetting = PropertyBuilder<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private val outputNameSetting = PropertyBuilder<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private val outputUriSetting = PropertyBuilder<Uri?>(null, Uri::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Defaults to TEMP, so takePicture writes to a new temporary file unless another type is set.
     */
    private val outputTypeSetting = PropertyBuilder(OutputType.TEMP, OutputType::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Read only by the gpsLocationProvider getter, which builds an instance from it.
     */
    private val gpsLocationProviderClass: Class<out LifecycleCallback>? by gpsLocationProviderClassSetting
    /**
     * Stays null while no class is set or creation fails, so each read of gpsLocationProvider
     * tries again.
     */
    private var cachedGpsLocationProvider: LifecycleCallback? = null
    val backgroundColor: FloatArray by backgroundColorSetting
    open var doOpenEditorAfterCapture: Boolean by doOpenEditorAfterCaptureSetting

    /**
     * @return an instance of the configured GPS location provider class, or null if none is set or it can't be created
     */
    val gpsLocationProvider: LifecycleCallback?
        get() {
            // Once an instance is cached, a later change to the class is not picked up.
            if (cachedGpsLocationProvider == null) {
                cachedGpsLocationProvider = try {
                    // newInstance needs an accessible no-argument constructor; the two reflection
                    // failures caught below return null, but other exceptions thrown by the
                    // constructor are not caught here.
                    gpsLocationProviderClass?.newInstance()
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                    null
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                    null
                }
            }
            return cachedGpsLocationProvider
        }

    val outputFolder: String? by outputFolderSetting

    val outputName: String? by outputNameSetting

    override fun isRevertible(): Boolean = false

    val outputType: OutputType by outputTypeSetting

    val outputUri: Uri? by outputUriSetting

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // Delegates copying to ImglySettings.
        return super<ImglySettings>.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraSettings> {
            override fun newArray(size: Int): Array<CameraSettings?> {
                return arrayOfNulls(size)
            }

            // Uses the Parcel constructor, so the builders restore their values from the source.
            override fun createFromParcel(source: Parcel): CameraSettings {
                return CameraSettings(source)
            }
        }
    }
}
