/*
 * A non-selectable IconItem with an empty name and an empty image; its only job is to widen its
 * list cell to size. onBind applies that width each time the item is bound. size is also carried
 * through the parcel after IconItem's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import common.ItemDefaults
import defaults.ImageSourceDefaults
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/**
 * An empty option of [size] pixels width that keeps the options of a list apart.
 */
class SpaceItem : IconItem {
  private val size: Int

  constructor(id: Int, size: Int) : super(id, "", ImageSourceDefaults.EMPTY_SOURCE) {
    this.size = size
  }

  /**
   * Private is enough, because the class is final and only CREATOR calls this constructor.
   */
  private constructor(parcel: Parcel) : super(parcel) {
    size = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(size)
  }

  override fun onBind(item: View) {
    super.onBind(item)
    // If the view has no layout params yet, its width stays as it is. Assigning the params back
    // makes the view request a new layout; for example, size 24 gives a cell 24 px wide.
    item.layoutParams?.let {
      it.width = size
      item.layoutParams = it
    }
  }

  override fun getLayout() = ItemDefaults.spaceFillLayout

  override fun getViewHolderClass(): Class<out ItemAdapter.ViewHolder<*, *>> = DefaultViewHolder::class.java

  override fun isSelectable() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
      override fun createFromParcel(source: Parcel) = SpaceItem(source)
      override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
    }
  }
}
