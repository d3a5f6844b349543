/*
 * An IntegerItem that also carries a float range for a slider and is shown with the slider layout.
 * Without explicit bounds the range is -1 to 1. @JvmOverloads gives Java callers the shorter
 * constructor variants. The bounds are parcelled after the base fields and read back in that
 * order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import common.ItemDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * SliderItem is the Item that holds the information for an IntegerItem plus
 * optional the minimum and maximum values of the slider.
 */

open class SliderItem : IntegerItem {

  /**
   * Minimum value
   */
  val minValue: Float

  /**
   * Maximum value
   */
  val maxValue: Float

  /**
   * Nothing here checks that minValue is at most maxValue.
   */
  @JvmOverloads
  constructor(
        id: Int, @StringRes nameId: Int, icon: ImageSource?,
        minValue: Float = -1f,
        maxValue: Float = 1f
  ) : super(id, nameId, icon) {
    this.minValue = minValue
    this.maxValue = maxValue
  }

  override fun getLayout(): Int {
    return ItemDefaults.sliderLayout
  }

  protected constructor(`in`: Parcel) : super(`in`) {
    // Must read minValue then maxValue, the order writeToParcel uses.
    minValue = `in`.readFloat()
    maxValue = `in`.readFloat()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeFloat(minValue)
    dest.writeFloat(maxValue)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun isSelectable(): Boolean {
    return true
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SliderItem> = object : Parcelable.Creator<SliderItem> {

      override fun createFromParcel(source: Parcel): SliderItem {
        return SliderItem(source)
      }

      override fun newArray(size: Int): Array<SliderItem?> {
        return arrayOfNulls(size)
      }

    }
  }
}
