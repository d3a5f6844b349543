package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.itemlist.IdentifiedItemList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ListItem

/**
 * The filters offered to the user, as list items keyed by filter id. The list starts empty.
 */
class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val filterList: IdentifiedItemList<ListItem> by PropertyBuilder(IdentifiedItemList<ListItem>(), IdentifiedItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun newArray(size: Int): Array<UiConfigFilter?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): UiConfigFilter = UiConfigFilter(source)
        }
    }
}
