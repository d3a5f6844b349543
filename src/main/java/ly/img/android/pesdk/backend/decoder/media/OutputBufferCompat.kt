package ly.img.android.pesdk.backend.decoder.media

import java.nio.ByteBuffer
import mediacodec.MediaCodecWrapper

/**
 * The codec's output buffers by index; null for an index the caller does not own.
 */
class OutputBufferCompat(private val codec: MediaCodecWrapper) {
  operator fun get(index: Int): ByteBuffer? = codec.native.getOutputBuffer(index)
}
