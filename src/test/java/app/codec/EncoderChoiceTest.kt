/*
 * Robolectric tests for video and audio encoder selection, run against codecs registered on
 * Robolectric's media codec shadows. The video encoders advertise 16x16 alignment, sizes up to
 * 1920x1088 and bit rates up to 4,000,000. Against these, the tests check the chosen size, the
 * clamped bit rate, and that an encoder which fails configuration is skipped. The audio test
 * registers one AAC encoder that accepts only 44100 Hz mono, so the fallback must walk its list
 * until that format comes up, and must throw once nothing is accepted.
 */
package app.codec

import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** The encoder choice rules: size alignment, bit-rate clamp and the fallback lists. */
@RunWith(RobolectricTestRunner::class)
class EncoderChoiceTest {

  /**
   * Without clearing, encoders registered in one test would still be listed in the next and change
   * which one is chosen.
   */
  @After fun tearDown() {
    ShadowMediaCodec.clearCodecs()
    ShadowMediaCodecList.reset()
  }

  /**
   * onConfigured accepts every format by default; a test passes a throwing lambda to make the
   * encoder reject configuration.
   */
  private fun addVideoEncoder(name: String, onConfigured: (MediaFormat) -> Unit = {}) =
    registerVideoEncoder(name, ShadowMediaCodec.CodecConfig(512, 512, object : ShadowMediaCodec.CodecConfig.Codec {
      // Copies input to output unchanged, since the tests only check configuration and never the
      // encoded data.
      override fun process(input: java.nio.ByteBuffer, output: java.nio.ByteBuffer) { output.put(input) }
      override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) =
        onConfigured(format)
    }))

  @Test fun videoSizeIsAlignedKeepingTheRatioAndBitRateIsClamped() {
    addVideoEncoder("enc.avc")
    val handle = VideoEncoderSelector.createEncoder(1920, 1080, 50_000_000, 30, 1, MediaFormat.MIMETYPE_VIDEO_AVC, false)

    // 1920x1080 isn't 16-aligned; the widest aligned size of the exact ratio is 1792x1008.
    assertEquals(1792, handle.getWidth())
    assertEquals(1008, handle.getHeight())
    // The requested 50,000,000 exceeds the registered range of 100,000 to 4,000,000, so the
    // configured rate is the top of that range.
    assertEquals(4_000_000, handle.getCodec().inputFormat.getInteger(MediaFormat.KEY_BIT_RATE))
  }

  @Test fun videoEncoderThatFailsToConfigureIsSkipped() {
    // This encoder's configure throws, so the selector passes only if it moves on to enc.good.
    addVideoEncoder("enc.broken") { throw IllegalArgumentException("rejected") }
    addVideoEncoder("enc.good")
    val handle = VideoEncoderSelector.createEncoder(640, 480, 1_000_000, 30, 1, MediaFormat.MIMETYPE_VIDEO_AVC, false)
    assertEquals("enc.good", handle.getCodec().name)
  }

  @Test fun audioEncoderFallsBackUntilAFormatIsAccepted() {
    var rejectAll = false
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(512, 512, object : ShadowMediaCodec.CodecConfig.Codec {
      override fun process(input: java.nio.ByteBuffer, output: java.nio.ByteBuffer) { output.put(input) }
      override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
        // Accepts only 44100 Hz with one channel, so every other candidate format the fallback
        // tries is rejected; rejectAll rejects that one too.
        if (rejectAll || format.getInteger(MediaFormat.KEY_SAMPLE_RATE) != 44100 || format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != 1) {
          throw IllegalArgumentException("rejected")
        }
      }
    }))
    // The preferred format is MPEG audio at 22050 Hz stereo. The only registered encoder rejects
    // it, so the result shows which fallback format was taken.
    val best = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 22050, 2).apply {
      setInteger(MediaFormat.KEY_BIT_RATE, 96000)
    }

    val format = AudioEncoderFallback.createEncoder(best).inputFormat
    assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, format.getString(MediaFormat.KEY_MIME))
    // The requested bit rate carries over into the fallback format, while the mime type is
    // replaced by AAC.
    assertEquals(96000, format.getInteger(MediaFormat.KEY_BIT_RATE))
    assertEquals(32768, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))

    rejectAll = true
    // Once every format is rejected, the fallback runs out of candidates and throws
    // IllegalStateException.
    assertThrows(IllegalStateException::class.java) { AudioEncoderFallback.createEncoder(best) }
  }
}

/** Lists [name] on the codec shadows as an AVC encoder of 16-pixel alignment that encodes by [config]. */
fun registerVideoEncoder(name: String, config: ShadowMediaCodec.CodecConfig) {
  // These capability keys give the encoder its limits: 16x16 alignment, sizes from 64x64 to
  // 1920x1088 and bit rates from 100,000 to 4,000,000. The size and bit-rate assertions rely on
  // these limits.
  val caps = MediaFormat().apply {
    setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
    setString("alignment", "16x16")
    setString("block-size", "16x16")
    setString("size-range", "64x64-1920x1088")
    setString("block-count-range", "1-8160")
    setString("blocks-per-second-range", "1-244800")
    setString("bitrate-range", "100000-4000000")
  }
  ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
      .setMediaFormat(caps).setIsEncoder(true)
      .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
        profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
        level = MediaCodecInfo.CodecProfileLevel.AVCLevel41
      }))
      .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
      .build())
    .build())
  // Listing the codec only advertises it; this call gives the named codec the behaviour of config
  // when it is created.
  ShadowMediaCodec.addEncoder(name, config)
}
