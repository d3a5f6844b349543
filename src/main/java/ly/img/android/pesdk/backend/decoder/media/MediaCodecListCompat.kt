package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * The platform codec list read by index, as the codec searches walk it.
 */
@Suppress("DEPRECATION")
object MediaCodecListCompat {
  val codecCount: Int
    get() = MediaCodecList.getCodecCount()

  operator fun get(index: Int): MediaCodecInfo = MediaCodecList.getCodecInfoAt(index)
}
