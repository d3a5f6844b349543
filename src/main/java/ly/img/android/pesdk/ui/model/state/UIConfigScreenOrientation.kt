/*
 * Holds the editor's preferred screen orientation as parcelable settings. mode defaults to
 * MANIFEST and is declared with the ORIENTATION_MODE_CHANGE name. manifestValue keeps a nullable
 * Int with an empty name array. Both are built through PropertyBuilder, and CREATOR restores them
 * from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UIConfigScreenOrientation @JvmOverloads constructor(
    source: Parcel? = null
) : ImglySettings(source) {

    /**
     * The preferred screen orientation for the editor.
     * By default the manifest value will be used.
     */
    var mode: Mode by PropertyBuilder(
        Mode.MANIFEST,
        Mode::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"),
        null,
        null,
        null,
        null,
        null
    )
    
    /**
     * The values can be found together with a description here: [ActivityInfo]
     */
    enum class Mode(val value: Int) {
        // Each constant carries its ActivityInfo orientation value in value; MANIFEST maps to
        // UNSPECIFIED.
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * Starts null and is declared with the boxed Integer type, so the property can hold null.
     */
    internal var manifestValue by PropertyBuilder<Int?>(
        null,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Widens clone to public and delegates to the superclass.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
            override fun createFromParcel(source: Parcel): UIConfigScreenOrientation {
                // Goes through the Parcel constructor, which passes the parcel on to
                // ImglySettings.
                return UIConfigScreenOrientation(source)
            }

            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }

}
