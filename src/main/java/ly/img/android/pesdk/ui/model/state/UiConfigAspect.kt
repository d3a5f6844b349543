package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The configuration of the crop (aspect) tool.
 */
open class UiConfigAspect @JvmOverloads constructor(
    source: Parcel? = null
) : ImglySettings(source) {

    /**
     * When the editor opens the crop tool by itself at start.
     */
    var showToolMode: ShowToolMode by PropertyBuilder(
        ShowToolMode.SHOW_TOOL_WHEN_CROP_UNMATCHED,
        ShowToolMode::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    enum class ShowToolMode {
        /** The crop tool opens first on every start. */
        SHOW_TOOL_ALWAYS,
        /** The crop tool opens first if the image doesn't fit the crop aspect. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        /** The crop tool opens only from the menu. */
        SHOW_TOOL_NEVER
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel): UiConfigAspect {
                return UiConfigAspect(source)
            }

            override fun newArray(size: Int): Array<UiConfigAspect?> {
                return arrayOfNulls(size)
            }
        }
    }
}
