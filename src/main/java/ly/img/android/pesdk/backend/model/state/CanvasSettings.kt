/*
 * Holds two boolean canvas options, moving sprites without a selection and auto-selecting sprites,
 * as read-write delegated properties over PropertyBuilder instances. The builders are declared
 * before the properties that delegate to them. Instances are rebuilt from a Parcel through
 * CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CanvasSettings constructor(parcel: Parcel? = null) : ly.img.android.pesdk.backend.model.state.manager.ImglySettings(parcel) {


    /**
     * Defaults: moving without a selection is off, and auto-selection is on.
     */
    private val moveSpritesWithoutSelectionSetting = PropertyBuilder(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private val autoSelectSpritesSetting = PropertyBuilder(true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    var moveSpritesWithoutSelection: Boolean by moveSpritesWithoutSelectionSetting


    /**
     * Turns the auto select sprite behaviour on or off.
     */
    var autoSelectSprites: Boolean by autoSelectSpritesSetting

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // Delegates copying to ImglySettings.
        return super<ImglySettings>.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CanvasSettings> {
            override fun newArray(size: Int): Array<CanvasSettings?> {
                return arrayOfNulls(size)
            }

            // Restores both options from the source through the Parcel constructor.
            override fun createFromParcel(source: Parcel): CanvasSettings {
                return CanvasSettings(source)
            }
        }
    }
}
