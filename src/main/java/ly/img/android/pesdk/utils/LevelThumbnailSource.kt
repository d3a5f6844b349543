package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A thumbnail that moves from the [start] image to the [end] image with its level: level 0 shows
 * [start], [MAX_LEVEL] shows [end], and a level between shows [end] faded in over [start] by that
 * share. Levels run from 0 to 10000, as the levels of a drawable do.
 */
class LevelThumbnailSource(private val start: ImageSource, private val end: ImageSource) : Parcelable {

  /**
   * @return the thumbnail at [level], at the size of the start image.
   */
  fun getThumbnail(level: Int): Bitmap? {
    val thumbnail = start.bitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
    val endBitmap = end.getBitmap(thumbnail.width, thumbnail.height, true) ?: return thumbnail
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    paint.alpha = 255 * level.coerceIn(0, MAX_LEVEL) / MAX_LEVEL
    Canvas(thumbnail).drawBitmap(endBitmap, null, Rect(0, 0, thumbnail.width, thumbnail.height), paint)
    return thumbnail
  }

  private constructor(parcel: Parcel) : this(
      parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
      parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(start, flags)
    dest.writeParcelable(end, flags)
  }

  override fun describeContents() = 0

  companion object {
    const val MAX_LEVEL = 10000

    @JvmField
    val CREATOR: Parcelable.Creator<LevelThumbnailSource> = object : Parcelable.Creator<LevelThumbnailSource> {
      override fun createFromParcel(source: Parcel) = LevelThumbnailSource(source)

      override fun newArray(size: Int): Array<LevelThumbnailSource?> = arrayOfNulls(size)
    }
  }
}
