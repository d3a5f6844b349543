/*
 * Checks the PCM mix that AudioCompositionPCMData reads from a StateHandler holding one video clip
 * and one audio overlay. The media helper registers synthetic tracks on Robolectric's
 * ShadowMediaExtractor, so every sample of the clip and of the overlay is known in advance. Each
 * test sets up the handler's state, reads interleaved stereo frames with readData and compares
 * them with sums of those samples. Each test releases the PCM data before the state handler.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri
import app.AppContext
import composition.VideoClip
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioCompositionPCMDataTest {

  /** A file registered on the media shadows with a mono 16-bit PCM track of [samples] and, for a video, a one second video track. */
  private fun media(name: String, samples: ShortArray, video: Boolean): Uri {
    // The file gets eight bytes only so that it exists on disk; its audio and video come from the
    // tracks registered below for its Uri.
    val uri = Uri.fromFile(File(AppContext.getContext().cacheDir, name).apply { writeBytes(ByteArray(8)) })
    val source = DataSource.toDataSource(AppContext.getContext(), uri)
    // Two bytes per 16-bit sample, in the byte order AudioSource uses for PCM, so decoding gives
    // back exactly the given samples.
    val bytes = ByteBuffer.allocate(samples.size * 2).order(AudioSource.PCM_BYTE_ORDER)
    bytes.asShortBuffer().put(samples)
    ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1), bytes.array())
    if (video) {
      // KEY_DURATION is in microseconds, so this track lasts one second; it is registered with no
      // sample bytes.
      val format = MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }
      ShadowMediaExtractor.addTrack(source, format, ByteArray(0))
    }
    return uri
  }

  @Test
  fun clipAudioAndOverlayMixToTheClippedSum() {
    val stateHandler = StateHandler(AppContext.getContext(), VideoEditorSettingsList())
    stateHandler[VideoState::class.java].duration = 1_000_000_000L
    stateHandler[VideoCompositionSettings::class.java].addVideoClip(
      VideoClip(media("clip.mp4", ShortArray(4096) { (it % 100).toShort() }, video = true))
    )
    stateHandler[AudioOverlaySettings::class.java].audioOverlay =
      AudioTrackAsset(AudioSource.create(media("song.wav", ShortArray(4096) { 30000 }, video = false)))

    val pcm = AudioCompositionPCMData(stateHandler)
    val buffer = ShortArray(2 * 512)
    // The buffer holds 512 interleaved stereo frames; reading from sample 100, the call is
    // expected to return 612, the position just past them.
    assertEquals(612L, pcm.readData(buffer, 100, 44100, 2))
    for (i in 0 until 512) {
      // The clip repeats 0 to 99 and the overlay is a constant 30000, so frame i holds i % 100 +
      // 30000; the largest sum, 99 + 30000 = 30099, stays below Short.MAX_VALUE, so the clamp is
      // never reached with this data.
      val expected = minOf((100 + i) % 100 + 30000, Short.MAX_VALUE.toInt()).toShort()
      // The mono sources are expected in both the left and the right channel.
      assertEquals(expected, buffer[2 * i])
      assertEquals(expected, buffer[2 * i + 1])
    }
    pcm.release()
    stateHandler.release()
  }

  @Test
  fun theOverlayOfATrimmedVideoIsReadAtTheSameSampleAtAnyLevel() {
    val stateHandler = StateHandler(AppContext.getContext(), VideoEditorSettingsList())
    stateHandler[VideoState::class.java].duration = 1_000_000_000L
    stateHandler[VideoCompositionSettings::class.java].addVideoClip(VideoClip(media("silent.mp4", ShortArray(44100), video = true)))
    val overlay = stateHandler[AudioOverlaySettings::class.java]
    overlay.audioOverlay = AudioTrackAsset(AudioSource.create(media("ramp.wav", ShortArray(44100) { (it % 10000).toShort() }, video = false)))
    // A trim start of 10 ms is 441 samples at 44100 Hz.
    stateHandler[TrimSettings::class.java].setTrimRange(10, 500, TimeUnit.MILLISECONDS)

    val pcm = AudioCompositionPCMData(stateHandler)
    val mixed = ShortArray(2)
    // One stereo frame at sample 1000, at the overlay's initial level; the clip is silent, so
    // whatever is read comes from the overlay alone.
    pcm.readData(mixed, 1000, 44100, 2)
    overlay.audioLevel = 1f
    val overlayOnly = ShortArray(2)
    pcm.readData(overlayOnly, 1000, 44100, 2)
    assertEquals(1000.toShort(), overlayOnly[0])
    // Both reads give the overlay's value at sample 1000; had the 441-sample trim start shifted
    // the overlay, the value would be 1441, so neither the level nor the trim changes which
    // overlay sample is read.
    assertEquals(1000.toShort(), mixed[0])
    pcm.release()
    stateHandler.release()
  }
}
