package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import common.ItemDefaults
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * A [ly.img.android.pesdk.ui.panels.item.ItemGroupFactory] which tries to use the most space
 * of the view, available and needed by this item.
 *
 *
 * With this you can add a SpaceFillItem in any place, to auto-fill the available space.
 */
class SpaceFillItem : ItemGroupFactory {

  var multiplier: Int = 1
    private set

  private var denominator = 1
  private var numerator = 0

  /**
   * Only the multiplier is set here; the ratio starts at 0/1, so fillSize is 0 until setRatio is
   * called.
   */
  constructor(multiplier: Int) : super(-1) {
    this.multiplier = multiplier
  }

  /**
   * The multiplier and ratio are not parceled, so a restored item starts with multiplier 1 and
   * ratio 0/1.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  override val fillSize: Int
    get() = numerator * multiplier / denominator

  /**
   * Restores the construction ratio 0/1, so fillSize becomes 0; the multiplier stays.
   */
  fun reset() {
    denominator = 1
    numerator = 0
  }

  fun setRatio(numerator: Int, denominator: Int) {
    this.numerator = numerator
    this.denominator = denominator
  }

  override fun getViewHolderClass(): Class<out ItemAdapter.ViewHolder<*, *>> = SpaceFillViewHolder::class.java

  override fun isSelectable(): Boolean = false

  override fun getLayout(): Int = ItemDefaults.spaceFillLayout

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + multiplier
    result = 31 * result + denominator
    result = 31 * result + numerator
    return result
  }

  override fun equals(other: Any?): Boolean {
    // Two fill items are equal only when they are the same instance.
    return this === other
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {
      override fun createFromParcel(source: Parcel): SpaceFillItem {
        return SpaceFillItem(source)
      }

      override fun newArray(size: Int): Array<SpaceFillItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
