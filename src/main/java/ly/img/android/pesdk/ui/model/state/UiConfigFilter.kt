/*
 * Holds the filter tool's item list as a read-only settings property: a default IdentifiedItemList
 * registered through PropertyBuilder with RevertStrategy.PRIMITIVE. isRevertible is fixed at
 * false, and CREATOR rebuilds an instance from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.itemlist.IdentifiedItemList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.FolderItem2
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem
import ly.img.android.pesdk.ui.panels.item.KeyedItem

/**
 * The filters offered to the user, as list items keyed by filter id: "no filter", then folders
 * of filters.
 */
class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Declared val, so the list object can't be replaced, but its contents still can. The folder's
     * two filters sit inside its listOf children, so they are not top-level entries of filterList,
     * which holds just two items.
     */
    val filterList: IdentifiedItemList<KeyedItem> by PropertyBuilder(IdentifiedItemList<KeyedItem>().apply {
        add(ImageFilterItem("imgly_filter_none", R.string.imgly_filter_none))
        add(FolderItem2<ImageFilterItem>("imgly_filter_category_classic", R.string.imgly_filter_category_classic, ImageSource.create(R.drawable.imgly_ui_filter_folder), listOf(
            ImageFilterItem("imgly_filter_bw", R.string.imgly_filter_bw),
            ImageFilterItem("imgly_filter_sepia", R.string.imgly_filter_sepia)
        )))
    }, IdentifiedItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun newArray(size: Int): Array<UiConfigFilter?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): UiConfigFilter = UiConfigFilter(source)
        }
    }
}
