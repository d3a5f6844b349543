/*
 * Robolectric test that runs a one-second mono PCM clip through AudioTranscoder into an MPEG-4
 * MediaMuxer. The shadow encoder passes its input through, so the muxed file holds raw stereo PCM.
 * The clip's tracks are registered on ShadowMediaExtractor, and the StateHandler receives a
 * duration and the clip. The transcoder is then seeked and started, and the test polls until the
 * file reaches the expected size. Finally the transcoder is stopped and finished and the muxer is
 * stopped and released, before the file's bytes are compared with the input samples.
 */
package audio.transcode

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import app.AppContext
import composition.VideoClip
import java.io.File
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList
import mediacodec.MediaCodecWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioTranscoderTest {

  /** A clip whose audio is a mono 16-bit PCM track of [samples] (the shadow encoder copies its input). */
  private fun clip(samples: ShortArray): VideoClip {
    // The file gets 8 bytes so that it exists; the track contents come from the shadow
    // registrations under this URI.
    val uri = Uri.fromFile(File(AppContext.getContext().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(8)) })
    val source = DataSource.toDataSource(AppContext.getContext(), uri)
    // Each sample takes two bytes, written in the byte order AudioSource uses for PCM.
    val bytes = ByteBuffer.allocate(samples.size * 2).order(AudioSource.PCM_BYTE_ORDER)
    bytes.asShortBuffer().put(samples)
    // Track 0 is the raw mono audio at 44100 Hz; track 1 is a one-second video track with no data.
    ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1), bytes.array())
    val video = MediaFormat.createVideoFormat("video/avc", 64, 64).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }
    ShadowMediaExtractor.addTrack(source, video, ByteArray(0))
    return VideoClip(uri)
  }

  @Test
  fun compositionAudioUpToTheEndTimeIsEncodedIntoTheMuxedFile() {
    val stateHandler = StateHandler(AppContext.getContext(), VideoEditorSettingsList())
    // 1_000_000_000 ns is one second, the length of the clip.
    stateHandler[VideoState::class.java].duration = 1_000_000_000L
    // 44100 samples at 44100 Hz make one second. Each sample is its index modulo 1000, so an
    // output value shows which input frame it came from.
    stateHandler[VideoCompositionSettings::class.java].addVideoClip(clip(ShortArray(44100) { (it % 1000).toShort() }))

    val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
    codec.configure(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    val file = File(AppContext.getContext().cacheDir, "audio.mp4")
    val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    val transcoder = AudioTranscoder(stateHandler, MediaMuxerWrapper(muxer), MediaCodecWrapper(codec), 0L, 100_000_000L)

    transcoder.seek(100_000_000L)
    transcoder.start()
    // 512-byte buffers hold 128 stereo frames; the 35th reaches 100 ms and ends the stream.
    val expectedSize = 35 * 512L
    val deadline = System.currentTimeMillis() + 10_000
    // Polls for up to 10 s until the file reaches the expected size. The extra 100 ms afterwards
    // gives any further output time to arrive, so the exact size check below also fails if too
    // much was written.
    while (file.length() < expectedSize && System.currentTimeMillis() < deadline) Thread.sleep(10)
    Thread.sleep(100)
    // Everything is stopped and released before the file is read back.
    transcoder.stop()
    transcoder.requestFinish()
    muxer.stop()
    muxer.release()

    assertEquals(expectedSize, file.length())
    val pcm = ByteBuffer.wrap(file.readBytes()).order(AudioSource.PCM_BYTE_ORDER).asShortBuffer()
    // Each stereo frame is two shorts, left at 2 * frame and right at 2 * frame + 1, and both must
    // equal the mono sample. Frames 127 and 128 sit on either side of the first 128-frame buffer
    // boundary, and 4479 = 35 * 128 - 1 is the last frame of the 35th buffer.
    for (frame in listOf(0, 127, 128, 4479)) {
      assertEquals((frame % 1000).toShort(), pcm[2 * frame])
      assertEquals((frame % 1000).toShort(), pcm[2 * frame + 1])
    }
    stateHandler.release()
  }
}
