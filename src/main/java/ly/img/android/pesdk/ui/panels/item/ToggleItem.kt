package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * Toggle item for selectable items.
 */
open class ToggleItem : ImageToggleItem {
    /**
     * Create a toggle item
     * @param selected whether the item is selected.
     */
    constructor(id: Int, drawable: Int, selected: Boolean) : super(id, drawable, selected) {
        // The super constructor sets the field directly. Calling the open setEnabled here lets an
        // override see the initial state.
        setEnabled(selected)
    }

    protected constructor(parcel: Parcel) : super(parcel)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleItem> = object : Parcelable.Creator<ToggleItem> {
            override fun createFromParcel(source: Parcel) = ToggleItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ToggleItem>(size)
        }
    }
}
