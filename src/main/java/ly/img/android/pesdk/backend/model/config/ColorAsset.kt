/*
 * Wraps one colour int. It goes into and comes out of a Parcel as that single int, and equality
 * and hash use it alone.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * A colour of a colour list.
 */
open class ColorAsset(@ColorInt val color: Int) : Parcelable {

  /**
   * Reads back the single int that writeToParcel writes.
   */
  protected constructor(parcel: Parcel) : this(parcel.readInt())

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(color)
  }

  override fun describeContents() = 0

  /**
   * Any subclass with the same colour counts as equal.
   */
  override fun equals(other: Any?) = other is ColorAsset && other.color == color

  override fun hashCode() = color

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorAsset> = object : Parcelable.Creator<ColorAsset> {
      override fun createFromParcel(source: Parcel) = ColorAsset(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorAsset>(size)
    }
  }
}
