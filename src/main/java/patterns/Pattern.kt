/*
 * Holds the image for a frame's art and carries it through a parcel; equality and hash both follow
 * the source alone.
 */
package patterns

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The art of a frame: an image stretched along the four edges of the frame area.
 */
class Pattern(val source: ImageSource) : Parcelable {

  /**
   * Reads the single value writeToParcel writes; a null read throws here instead of making a
   * pattern without a source.
   */
  private constructor(parcel: Parcel) : this(parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!)

  override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(source, flags)

  override fun describeContents() = 0

  override fun equals(other: Any?) = other is Pattern && other.source == source

  override fun hashCode() = source.hashCode()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Pattern> = object : Parcelable.Creator<Pattern> {
      override fun createFromParcel(source: Parcel) = Pattern(source)

      override fun newArray(size: Int) = arrayOfNulls<Pattern?>(size)
    }
  }
}
