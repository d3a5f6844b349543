package ly.img.android.pesdk.backend.model.state

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import composition.VideoClip
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The playback of the video in the editor: whether it plays, where it is and how long it is, all
 * times in nanoseconds. While it plays, [currentTime] runs on at real speed to the trim end, where
 * playing stops, and the sound plays along.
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

  /** The sound of the composition, made on the first play. */
  private val audioPlayer by lazy { AudioSourcePlayer(stateHandler) }

  private val handler = Handler(Looper.getMainLooper())

  /** [currentTime] and the clock when playing started. */
  private var startTime = 0L
  private var startClock = 0L

  private val tick: Runnable = Runnable {
    val end = getStateModel(TrimSettings::class.java).clampedEndTime
    currentTime = (startTime + SystemClock.elapsedRealtimeNanos() - startClock).coerceAtMost(end)
    if (currentTime >= end) pause() else scheduleTick()
  }

  private fun scheduleTick() {
    handler.postDelayed(tick, FRAME_INTERVAL_MS)
  }

  fun play() {
    if (isPlaying) return
    isPlaying = true
    startTime = currentTime
    startClock = SystemClock.elapsedRealtimeNanos()
    audioPlayer.play(currentTime)
    scheduleTick()
    dispatchEvent("VideoState.VIDEO_START")
  }

  fun pause() {
    if (!isPlaying) return
    isPlaying = false
    handler.removeCallbacks(tick)
    audioPlayer.pause()
    dispatchEvent("VideoState.VIDEO_STOP")
  }

  companion object {
    private const val FRAME_INTERVAL_MS = 16L
  }
}
