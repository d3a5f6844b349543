package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioPcm

/**
 * Plays the audio of the composition (its clips and the overlay, mixed by
 * [AudioCompositionPCMData]) through an [AudioTrack], at most a buffer ahead of the time of
 * [VideoState]. It pauses while the editor is paused, stops with it, and follows the mute switch
 * of [TrimSettings].
 */
class AudioSourcePlayer(private val stateHandler: StateHandler) {

  private val source = AudioCompositionPCMData(stateHandler, true)
  private val trimSettings = stateHandler[TrimSettings::class.java]
  private val videoState = stateHandler[VideoState::class.java]

  private var track: AudioTrack? = null
  private var feeder: Thread? = null
  @Volatile
  private var playing = false
  private var pausedByApp = false
  @Volatile
  private var frame = 0L

  init {
    source.bindStateHandler(stateHandler)
    stateHandler.register(this)
  }

  /**
   * Plays from [timeInNanoseconds] on the timeline.
   */
  @Synchronized
  fun play(timeInNanoseconds: Long) {
    pause()
    frame = AudioPcm.toSampleIndex(timeInNanoseconds, SAMPLE_RATE)
    val audioTrack = track ?: AudioTrack.Builder()
      .setAudioFormat(
        AudioFormat.Builder()
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setSampleRate(SAMPLE_RATE)
          .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
          .build()
      )
      .setBufferSizeInBytes(BUFFER_FRAMES * CHANNEL_COUNT * 2)
      .setTransferMode(AudioTrack.MODE_STREAM)
      .build()
      .also { track = it }
    onMuteChange()
    audioTrack.play()
    playing = true
    feeder = Thread({ feed(audioTrack) }, "AudioSourcePlayer").apply { start() }
  }

  @Synchronized
  fun pause() {
    playing = false
    pausedByApp = false
    feeder?.join()
    feeder = null
    track?.let {
      it.pause()
      it.flush()
    }
  }

  fun onAppPause() {
    if (playing) {
      pause()
      pausedByApp = true
    }
  }

  fun onAppResume() {
    if (pausedByApp) {
      pausedByApp = false
      play(videoState.currentTime)
    }
  }

  @Synchronized
  fun onAppStop() {
    pause()
    track?.release()
    track = null
    source.close()
    source.release()
    stateHandler.unregister(this)
  }

  fun onMuteChange() {
    track?.setVolume(if (trimSettings.isMuted) 0f else 1f)
  }

  private fun feed(audioTrack: AudioTrack) {
    val buffer = ShortArray(BUFFER_FRAMES * CHANNEL_COUNT)
    val bytes = ByteBuffer.allocate(buffer.size * 2).order(ByteOrder.nativeOrder())
    while (playing) {
      // The audio waits until the decoders are ahead of it, rather than play gaps, and while it
      // is a buffer ahead of the video.
      if (source.getBufferFillRate(frame, AudioPcm.toNanoseconds(frame, SAMPLE_RATE), SAMPLE_RATE) < 1f
        || frame >= AudioPcm.toSampleIndex(videoState.currentTime, SAMPLE_RATE) + BUFFER_FRAMES) {
        Thread.sleep(5)
        continue
      }
      buffer.fill(0)
      val next = source.readData(buffer, frame, SAMPLE_RATE, CHANNEL_COUNT)
      bytes.asShortBuffer().put(buffer)
      audioTrack.write(bytes.array(), 0, bytes.capacity())
      frame = next
    }
  }

  companion object {
    private const val SAMPLE_RATE = 44100
    private const val CHANNEL_COUNT = 2
    private const val BUFFER_FRAMES = 2048
  }
}
