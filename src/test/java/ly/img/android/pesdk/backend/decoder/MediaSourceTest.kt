/*
 * Robolectric tests of media reading. The first registers an audio track and then a video track on
 * ShadowMediaExtractor, plus title and bitrate metadata on ShadowMediaMetadataRetriever, all under
 * one URI. It then checks what VideoSource reports about the track, the duration and the metadata.
 * The second checks TapBank: selector(n) returns a function from an output channel index to a
 * sample, which adds input taps together when there are fewer outputs than taps and copies them
 * when the counts match.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.AppContext
import dsp.TapBank
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaSourceTest {

  private fun mediaFile(name: String): Uri {
    // Eight bytes make the file exist; the tracks and metadata are registered on the shadows under
    // its URI.
    val file = File(AppContext.getContext().cacheDir, name).apply { writeBytes(ByteArray(8)) }
    return Uri.fromFile(file)
  }

  private fun dataSource(uri: Uri) = DataSource.toDataSource(AppContext.getContext(), uri)

  @Test
  fun videoSourceReadsFirstVideoTrackAndMetadata() {
    val uri = mediaFile("clip.mp4")
    // The audio track is registered first, at index 0, so trackIndex 1 shows that the first video
    // track is chosen and the audio track skipped.
    ShadowMediaExtractor.addTrack(dataSource(uri), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(0))
    val video = MediaFormat.createVideoFormat("video/avc", 1280, 720).apply {
      setLong(MediaFormat.KEY_DURATION, 10_000_000L)
      setInteger(MediaFormat.KEY_FRAME_RATE, 25)
      // A rotation of 90 degrees swaps 1280 by 720 into a rotated size of 720 wide and 1280 high.
      setInteger("rotation-degrees", 90)
    }
    ShadowMediaExtractor.addTrack(dataSource(uri), video, ByteArray(0))
    ShadowMediaMetadataRetriever.addMetadata(dataSource(uri), MediaMetadataRetriever.METADATA_KEY_TITLE, "Beach")
    ShadowMediaMetadataRetriever.addMetadata(dataSource(uri), MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000")

    val source = VideoSource.create(uri)
    val info = source.fetchFormatInfo()!!
    assertEquals(1, info.trackIndex)
    assertEquals("video/avc", info.mimeType)
    assertEquals(720, info.rotatedSize.width)
    assertEquals(1280, info.rotatedSize.height)
    assertEquals(25.0, info.frameRate, 0.0)
    // 10_000_000 microseconds times 1000 gives 10_000_000_000 nanoseconds.
    assertEquals(10_000_000_000L, info.durationInNano)
    assertTrue(source.hasVideo())
    assertEquals("Beach", source.fetchMetadata().title)
    // The bitrate metadata is the string 800000 and comes back as the number 800000.
    assertEquals(800000, source.fetchBitrate())
  }

  @Test
  fun tapBankDownmixesCentreIntoBothSidesAndCopiesMatchingLayouts() {
    val taps = shortArrayOf(1000, 2000, 500)
    val stereo = TapBank(taps, 3).selector(2)
    // The third tap is added to each side: left 1000 + 500 = 1500 and right 2000 + 500 = 2500.
    assertEquals(1500.toShort(), stereo(0))
    assertEquals(2500.toShort(), stereo(1))

    val five = shortArrayOf(1, 2, 3, 4, 5)
    // With five taps and five outputs, each output is its tap unchanged.
    val copy = TapBank(five, 5).selector(5)
    assertArrayEquals(five, ShortArray(5) { copy(it) })

    // Four and five taps down to stereo: each side takes its front and its back tap.
    val quad = TapBank(shortArrayOf(100, 200, 300, 400), 4).selector(2)
    // Left 100 + 300 = 400 and right 200 + 400 = 600.
    assertArrayEquals(shortArrayOf(400, 600), ShortArray(2) { quad(it) })
    val fiveToStereo = TapBank(five, 5).selector(2)
    // With taps 1 to 5, the results 5 = 1 + 4 and 7 = 2 + 5 fit a front tap plus a back tap on
    // each side, with the third tap not added.
    assertArrayEquals(shortArrayOf(5, 7), ShortArray(2) { fiveToStereo(it) })
  }
}
