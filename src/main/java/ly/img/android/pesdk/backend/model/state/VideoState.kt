package ly.img.android.pesdk.backend.model.state

import composition.VideoClip
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The playback of the video in the editor: whether it plays, where it is and how long it is, all
 * times in nanoseconds.
 */
class VideoState : ImglyState() {

  @Volatile
  var isPlaying = false
    private set

  val isPaused: Boolean
    get() = !isPlaying

  /** The presentation time of the frame shown now. */
  @Volatile
  var currentTime = 0L
    set(value) {
      field = value
      dispatchEvent("VideoState.PRESENTATION_TIME")
    }

  /** The length of the video, -1 until it is known (read by [LoadState]). */
  @Volatile
  var duration = -1L

  /** The clip chosen in the composition strip, for trimming. */
  var selectedVideo: VideoClip? = null

  fun play() {
    if (isPlaying) return
    isPlaying = true
    dispatchEvent("VideoState.VIDEO_START")
  }

  fun pause() {
    if (!isPlaying) return
    isPlaying = false
    dispatchEvent("VideoState.VIDEO_STOP")
  }
}
