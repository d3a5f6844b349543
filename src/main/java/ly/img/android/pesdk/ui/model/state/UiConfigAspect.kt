package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.itemlist.IdentifiedItemList
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.panels.item.KeyedItem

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

    /**
     * The transform tool's list: reset, then one item per default CropAspect of AssetConfig,
     * keyed by the aspect's id.
     */
    var itemList: IdentifiedItemList<KeyedItem> by PropertyBuilder(
        IdentifiedItemList<KeyedItem>().apply {
            add(CropAspectItem("imgly_crop_reset", R.string.imgly_crop_reset, ImageSource.create(R.drawable.imgly_ui_crop_reset)))
            add(CropAspectItem("imgly_crop_free", R.string.imgly_crop_free, ImageSource.create(R.drawable.imgly_ui_crop_free)))
            add(CropAspectItem("imgly_crop_1_1", R.string.imgly_crop_1_1, ImageSource.create(R.drawable.imgly_ui_crop_1_1)))
            add(CropAspectItem("imgly_crop_16_9", R.string.imgly_crop_16_9, ImageSource.create(R.drawable.imgly_ui_crop_16_9)))
            add(CropAspectItem("imgly_crop_9_16", R.string.imgly_crop_9_16, ImageSource.create(R.drawable.imgly_ui_crop_9_16)))
            add(CropAspectItem("imgly_crop_4_3", R.string.imgly_crop_4_3, ImageSource.create(R.drawable.imgly_ui_crop_4_3)))
            add(CropAspectItem("imgly_crop_3_4", R.string.imgly_crop_3_4, ImageSource.create(R.drawable.imgly_ui_crop_3_4)))
            add(CropAspectItem("imgly_crop_3_2", R.string.imgly_crop_3_2, ImageSource.create(R.drawable.imgly_ui_crop_3_2)))
            add(CropAspectItem("imgly_crop_2_3", R.string.imgly_crop_2_3, ImageSource.create(R.drawable.imgly_ui_crop_2_3)))
        },
        IdentifiedItemList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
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
