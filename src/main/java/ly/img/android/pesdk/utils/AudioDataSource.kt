package ly.img.android.pesdk.utils

/**
 * A source of interleaved 16-bit PCM, read frame by frame at the sample rate and channel count
 * that the reader asks for.
 */
interface AudioDataSource {
  /**
   * Fills [buffer] with the frames from [frame] on.
   * @return the frame after the last one read.
   */
  fun readData(buffer: ShortArray, frame: Long, sampleRate: Int, channelCount: Int): Long

  /**
   * @return 0..1, how much of the data ahead of [time] (nanoseconds) is ready to read.
   */
  fun getBufferFillRate(frame: Long, time: Long, sampleRate: Int): Float

  fun release()
}
