package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * UI settings for the aspect (crop) tool: when the editor opens the crop tool by itself.
 */
open class UiConfigAspect(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * When the editor opens the crop tool first: always, only when the image does not match the
     * configured aspect, or never.
     */
    enum class ShowToolMode {
        SHOW_TOOL_ALWAYS,
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        SHOW_TOOL_NEVER
    }

    var showToolMode: ShowToolMode by PropertyBuilder(
            ShowToolMode.SHOW_TOOL_WHEN_CROP_UNMATCHED,
            ShowToolMode::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel): UiConfigAspect = UiConfigAspect(source)

            override fun newArray(size: Int): Array<UiConfigAspect?> = arrayOfNulls(size)
        }
    }
}
