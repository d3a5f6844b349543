package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A source of interleaved 16-bit PCM, read frame by frame at the sample rate and channel count
 * that the reader asks for, made from the state of a [StateHandler].
 */
interface AudioDataSource {
  var stateHandler: StateHandler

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

  /**
   * The events of [stateHandler] reach this source (through its event accessor) until [close].
   */
  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
    stateHandler.register(this)
  }

  fun close() {
    stateHandler.unregister(this)
  }
}
