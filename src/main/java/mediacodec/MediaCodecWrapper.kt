package mediacodec

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * A configured codec fed from byte buffers. [format] is the format its input was configured with.
 */
class MediaCodecWrapper(val native: MediaCodec) {

  fun format(): MediaFormat = native.inputFormat

  fun start() = native.start()

  fun dequeueInputBuffer(timeoutUs: Long): Int = native.dequeueInputBuffer(timeoutUs)

  fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) =
    native.queueInputBuffer(index, offset, size, presentationTimeUs, flags)

  /**
   * Ends the input with an empty buffer flagged END_OF_STREAM. MediaCodec.signalEndOfInputStream
   * works only for an encoder that reads a Surface, this one reads buffers.
   */
  fun signalEndOfInputStream() {
    val index = native.dequeueInputBuffer(EOS_TIMEOUT_US)
    if (index < 0) throw IllegalStateException("No input buffer free for the end of stream")
    native.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
  }

  fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int =
    native.dequeueOutputBuffer(info, timeoutUs)

  fun releaseOutputBuffer(index: Int, render: Boolean) = native.releaseOutputBuffer(index, render)

  fun stop() = native.stop()

  fun release() = native.release()

  companion object {
    private const val EOS_TIMEOUT_US = 500000L
  }
}
