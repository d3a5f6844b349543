package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import app.AppContext
import app.codec.registerVideoEncoder
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.VideoEditorSettingsList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Export of a video on the media shadows: the shadow video encoder writes a marker per frame, the
 * audio encoder copies the composition's PCM, and the muxer shadow writes the samples to the file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoExportTest {

  @After fun tearDown() {
    ShadowMediaCodec.clearCodecs()
    ShadowMediaCodecList.reset()
  }

  private val marker = "VIDE".toByteArray()

  /** A 1 s, 64x64 video at the frame rate whose audio is 1 s of mono PCM, registered on the extractor shadow. */
  private fun video(frameRate: Int): Uri {
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
    val uri = Uri.fromFile(File(AppContext.getContext().cacheDir, "input.mp4").apply { writeBytes(ByteArray(8)) })
    val source = DataSource.toDataSource(AppContext.getContext(), uri)
    val video = MediaFormat.createVideoFormat("video/avc", 64, 64).apply {
      setLong(MediaFormat.KEY_DURATION, 1_000_000L)
      setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
    }
    ShadowMediaExtractor.addTrack(source, video, ByteArray(0))
    // The frames that the export asks for: from 200 ms to 700 ms, at whole milliseconds.
    for (frame in 0 until frameRate) {
      val ms = frame * 1000L / frameRate
      if (ms in 200L until 700L) ShadowMediaMetadataRetriever.addFrame(source, ms * 1000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
    }
    val pcm = ByteBuffer.allocate(44100 * 2).order(AudioSource.PCM_BYTE_ORDER)
    pcm.asShortBuffer().put(ShortArray(44100) { (it % 1000).toShort() })
    ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 1), pcm.array())
    return uri
  }

  /** Exports the video trimmed to 200..700 ms; the bytes of the muxed file and its video samples. */
  private fun export(frameRate: Int, muted: Boolean): Pair<ByteArray, Int> {
    registerVideoEncoder("enc.avc", ShadowMediaCodec.CodecConfig(64 * 64 * 4, 64, object : ShadowMediaCodec.CodecConfig.Codec {
      override fun process(input: ByteBuffer, output: ByteBuffer) {
        if (input.hasRemaining()) output.put(marker)
      }
    }))
    val stateHandler = StateHandler(AppContext.getContext(), VideoEditorSettingsList())
    stateHandler.getStateModel(LoadSettings::class.java).source = video(frameRate)
    // Loaded before the trim is set, so the trim knows the video's length.
    stateHandler.getStateModel(LoadState::class.java).load()
    val target = File.createTempFile("export", ".mp4")
    val saveState = stateHandler.getStateModel(EditorSaveState::class.java)
    saveState.exportUri = Uri.fromFile(target)
    stateHandler.getStateModel(TrimSettings::class.java).setTrimRange(200, 500, TimeUnit.MILLISECONDS)
    stateHandler.getStateModel(TrimSettings::class.java).isMuted = muted

    val exported = AtomicReference<Uri>()
    saveState.startExport(AppContext.getContext(), object : EditorSaveState.ExportCallback {
      override fun onExported(stateHandler: StateHandler, sourceUri: Uri?, exportUri: Uri?) = exported.set(exportUri)
    }, null)
    for (i in 0 until 3000) {
      if (exported.get() != null) break
      Thread.sleep(10)
      // The result comes from an idle handler, which the paused looper runs after a message.
      Handler(Looper.getMainLooper()).post {}
      shadowOf(Looper.getMainLooper()).idle()
    }

    assertEquals(Uri.fromFile(target), exported.get())
    val bytes = target.readBytes()
    var frames = 0
    var i = 0
    while (i <= bytes.size - 4) {
      if (bytes[i] == marker[0] && bytes.copyOfRange(i, i + 4).contentEquals(marker)) { frames++; i += 4 } else i++
    }
    return bytes to frames
  }

  @Test
  fun theTrimmedVideoIsEncodedWithItsAudioIntoTheMuxedFile() {
    val (bytes, frames) = export(25, false)
    // 500 ms at the source's 25 frames a second; the rest is 500 ms of stereo 16-bit PCM, up to one buffer more.
    assertEquals(13, frames)
    val audio = bytes.size - frames * 4
    assertTrue("audio bytes $audio", audio >= 44100 * 4 / 2 && audio < 44100 * 4 / 2 + 4096)
  }

  @Test
  fun thirtyFramesASecondGiveOneFramePerThirtiethOfTheTrim() {
    // 500 ms at 30 frames a second are 15 frames, none past the trim end.
    assertEquals(15, export(30, true).second)
  }
}
