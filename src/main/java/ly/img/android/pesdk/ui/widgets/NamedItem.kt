/*
 * A selectable list item known only by its name and shown with the text item layout. Equality,
 * hashing and parceling all use the name alone, so two items with the same name count as the same
 * item.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.ui.panels.item.BaseItem
import common.ItemDefaults

/**
 * Basic item ti show a simple text
 */
open class NamedItem : BaseItem {

  constructor(name: String) : super(name)

  constructor(@StringRes name: Int) : super(name)

  /**
   * Reads back what writeToParcel wrote: the name alone.
   */
  protected constructor(parcel: Parcel) : super(parcel.readString() ?: "")

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name)
  }

  override fun isSelectable(): Boolean {
    return true
  }

  override fun equals(other: Any?): Boolean {
    return name == (other as? NamedItem)?.name
  }

  override fun hashCode(): Int {
    return name?.hashCode() ?: 0
  }

  override fun getLayout(): Int = ItemDefaults.ui_item_text

  companion object CREATOR : Parcelable.Creator<NamedItem> {
    /**
     * Reads the single string that writeToParcel writes, and turns a null string into an empty
     * name.
     */
    override fun createFromParcel(inp: Parcel): NamedItem {
      return NamedItem(inp.readString() ?: "")
    }

    override fun newArray(size: Int): Array<NamedItem?> {
      return arrayOfNulls(size)
    }
  }
}
