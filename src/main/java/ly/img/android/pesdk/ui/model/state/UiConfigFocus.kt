/*
 * Holds the parcelable settings for the focus panel, whose one property, optionList, is delegated
 * to PropertyBuilder with a default list of five FocusItems; CREATOR rebuilds instances from a
 * Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigFocus(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(source: Parcel): UiConfigFocus {
                return UiConfigFocus(source)
            }

            override fun newArray(size: Int): Array<UiConfigFocus?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun clone(): Any = super.clone()

    /**
     * The list of options shown.
     */
    var optionList: DataSourceArrayList<FocusItem> by PropertyBuilder(
            DataSourceArrayList<FocusItem>().apply {
                // The items are built from the consecutive values 0 to 4 and kept in that order;
                // because optionList is a var, the whole list can be replaced.
                add(FocusItem(0))
                add(FocusItem(1))
                add(FocusItem(2))
                add(FocusItem(3))
                add(FocusItem(4))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )
}
