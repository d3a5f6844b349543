package ly.img.android.pesdk.backend.decoder.media

import java.nio.ByteBuffer
import mediacodec.MediaCodecWrapper

/**
 * The codec's input buffers by index; null for an index the caller does not own.
 */
class InputBufferCompat(private val codec: MediaCodecWrapper) {
  operator fun get(index: Int): ByteBuffer? = codec.native.getInputBuffer(index)
}
