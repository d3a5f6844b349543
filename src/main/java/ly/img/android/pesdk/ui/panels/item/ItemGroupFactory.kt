package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import common.ItemDefaults
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * A spacer of a fixed size between the items of a list; [addGroups] puts the groups of a quick
 * option list apart with space filling items.
 */
open class ItemGroupFactory : IntegerItem {

  private val size: Int

  @JvmOverloads
  constructor(size: Int = 0) : super(-1) {
    this.size = size
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    size = parcel.readInt()
  }

  open val fillSize: Int
    get() = size

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(size)
  }

  override fun getViewHolderClass(): Class<out ItemAdapter.ViewHolder<*, *>> = SpaceFillViewHolder::class.java

  override fun isSelectable(): Boolean = false

  override fun getLayout(): Int = ItemDefaults.spaceFillLayout

  companion object {
    /**
     * Adds the groups to the list in order, with a [SpaceFillItem] between two groups, so the
     * first group starts the list, the last one ends it and the others share the space between.
     */
    @JvmStatic
    fun addGroups(list: MutableList<in IntegerItem>, groups: List<List<IntegerItem>>) {
      groups.forEachIndexed { index, group ->
        if (index > 0) {
          list.add(SpaceFillItem(1))
        }
        list.addAll(group)
      }
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ItemGroupFactory> = object : Parcelable.Creator<ItemGroupFactory> {
      override fun createFromParcel(source: Parcel) = ItemGroupFactory(source)
      override fun newArray(size: Int) = arrayOfNulls<ItemGroupFactory>(size)
    }
  }
}
