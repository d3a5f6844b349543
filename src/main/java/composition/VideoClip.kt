package composition

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One video of a composition. Times are in nanoseconds.
 */
class VideoClip(val videoSource: VideoSource) {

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
}
