/*
 * An image item with a mutable on/off flag that is copied into the bound view's activated state.
 * The flag is parcelled as 1 or 0 after the base fields and read back as true only for 1. The
 * layout defaults to the toggle image layout unless the caller passes another.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import common.ItemDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * ToggleImageItem is the Item that holds the information for an ImageItem with an toggled View
 * state.
 */
open class ToggleImageItem : ImageToggleItem {

  /**
   * Changing this alone does not update a visible view; the new state shows on the next onBind.
   */
  var isToggled: Boolean

  constructor(
        id: Int, @StringRes nameId: Int, @DrawableRes dataId: Int,
        isToggled: Boolean = false,
        sources: Int = ItemDefaults.toggleImageLayout
  ) : super(id, nameId, ImageSource.create(dataId), true, sources) {
    this.isToggled = isToggled
  }

  override fun onBind(item: View) {
    super.onBind(item)
    // Applied after the base bind, so the activated state reflects this item's flag.
    item.isActivated = isToggled
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(if (isToggled) 1 else 0)
  }

  protected constructor(`in`: Parcel) : super(`in`) {
    // Only exactly 1 restores true; any other value reads as false.
    isToggled = `in`.readInt() == 1
  }

  companion object Companion {

    @JvmField
    val CREATOR: Parcelable.Creator<ToggleImageItem> = object : Parcelable.Creator<ToggleImageItem> {

      override fun createFromParcel(source: Parcel): ToggleImageItem {
        return ToggleImageItem(source)
      }

      override fun newArray(size: Int): Array<ToggleImageItem?> =
        arrayOfNulls(size)

    }
  }
}
