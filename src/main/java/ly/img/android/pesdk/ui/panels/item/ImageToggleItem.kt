/*
 * Image-based integer item that carries its own layout resource and an enabled flag for its views.
 * Every constructor ends in one that stores the flag and layout. onBind passes the flag to the
 * views through ViewHelper's applyToViews and turns focus off. Both values are parceled after the
 * superclass fields, in the same order they are read back.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import common.ItemDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource
import app.itemlist.ViewHelper

open class ImageToggleItem : IntegerItem {
    private val layout: Int
    /**
     * Starts as true, but every constructor overwrites it. Here setEnabled only stores the flag,
     * so bound views see a change at their next onBind.
     */
    private var enabled = true

    /**
     * @param enabled is the item enabled
     */
    constructor(id: Int, drawable: Int, enabled: Boolean = true, layout: Int = ItemDefaults.defaultLayout) : this(id, "", ImageSource.create(drawable), enabled, layout)

    /**
     * @param name the id of the [String] that the item will display.
     * @param enabled is the item enabled
     */
    constructor(id: Int, name: Int, drawable: Int, enabled: Boolean = true, layout: Int = ItemDefaults.defaultLayout) : this(id, name, ImageSource.create(drawable), enabled, layout)


    /**
     * @param name the id of the [String] that the item will display.
     * @param enabled is the item enabled
     */
    constructor(id: Int, name: Int, imageSource: ImageSource, enabled: Boolean = true, layout: Int = ItemDefaults.defaultLayout)
            : super(id, name, imageSource) {
        this.enabled = enabled
        this.layout = layout
    }

    /**
     * Takes the name as a String. The drawable-only constructor passes an empty name here.
     */
    constructor(id: Int, name: String, imageSource: ImageSource, enabled: Boolean, layout: Int) : super(id, name, imageSource) {
        this.enabled = enabled
        this.layout = layout
    }

    override fun getLayout() = layout

    override fun onBind(item: View) {
        super.onBind(item)
        with(ViewHelper) {
            item.applyToViews {
                it.isFocusable = false
                // The labelled this reads the item's isEnabled, not the lambda view's own
                // isEnabled property.
                it.isEnabled = this@ImageToggleItem.isEnabled
            }
        }
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The Boolean is stored as an int: 1 reads as enabled and any other value as disabled. The
        // read order must match writeToParcel.
        enabled = parcel.readInt() == 1
        layout = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeInt(layout)
    }

    override fun describeContents() = 0
    override fun isSelectable() = false

    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    protected val isEnabled: Boolean
        get() = enabled

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageToggleItem> = object : Parcelable.Creator<ImageToggleItem> {
            override fun createFromParcel(source: Parcel) = ImageToggleItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageToggleItem>(size)
        }
    }
}
