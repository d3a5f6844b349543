package composition

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One video of a composition. Times are in nanoseconds.
 */
class VideoClip(val videoSource: VideoSource) : Parcelable {

  constructor(uri: Uri) : this(VideoSource.create(uri))

  /** Where the used part of the video starts. */
  var startOffset = 0L

  /** Where the clip starts on the composition's timeline; kept by the composition. */
  var timelineStart = 0L

  /** The length of the whole video, 0 while it can't be read. */
  val duration: Long
    get() = videoSource.fetchFormatInfo()?.durationInNano ?: 0L

  /**
   * @return the time inside the video that plays at [timelinePosition] of the composition.
   */
  fun calcAudioTime(timelinePosition: Long): Long = timelinePosition - timelineStart + startOffset

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(videoSource, flags)
    dest.writeLong(startOffset)
    dest.writeLong(timelineStart)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoClip> {
      override fun createFromParcel(parcel: Parcel) =
        VideoClip(parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!).apply {
          startOffset = parcel.readLong()
          timelineStart = parcel.readLong()
        }

      override fun newArray(size: Int) = arrayOfNulls<VideoClip>(size)
    }
  }
}
