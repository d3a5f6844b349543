/*
 * Encodes mixed PCM audio with a MediaCodec and writes the result to a shared muxer, using two
 * worker loops. One loop reads PCM from an AudioCompositionPCMData source into codec input buffers
 * until the encoded position reaches the time last passed to seek(). The other loop drains encoded
 * buffers into the muxer. The seek target and the stopping flag are shared with that first loop
 * under a lock. start() must come first, seek() advances the target, stop() ends input, and
 * requestFinish() stops draining and releases the codec and source.
 */
package audio.transcode

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import mediacodec.MediaCodecWrapper
import extensions.MediaFormats
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioPcm
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.RecyclableCache
import ly.img.android.pesdk.utils.TimeUnitConverter

/**
 * startOffset and endTime are in nanoseconds, since feedInput compares and converts them as
 * nanosecond values.
 */
class AudioTranscoder(
  private val stateHandler: StateHandler,
  private val muxer: MediaMuxerWrapper,
  private val codec: MediaCodecWrapper,
  private val startOffset: Long,
  private val endTime: Long)
  : Transcoder {
  @Volatile private var stopping = false
  @Volatile private var decoderDone = false
  private var outputEnded = false
  private var inputEnded = false
  private var finishRequested = false

  private var seekTime: Long = 0L
  private var lastPresentationTime: Long = -1

  private val format: MediaFormat = codec.format()
  private var trackIndex = -1
  private var bufferInfo = MediaCodec.BufferInfo()

  private val sampleRate = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, DEFAULT_SAMPLE_RATE)
  private val channelCount = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, DEFAULT_CHANNEL_COUNT)
  private val channelMask = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_MASK, DEFAULT_CHANNEL_MASK)

  private val scratchArray = RecyclableCache<ShortArray>()

  private val outputBuffers = OutputBufferCompat(codec)
  private val inputBuffers by lazy { InputBufferCompat(codec) }

  /**
   * This is a sample index, not a time; each readData call returns the advanced index.
   */
  private var readPCMDataPos: Long = AudioPcm.toSampleIndex(startOffset, sampleRate)

  private val lock = ReentrantLock()

  /**
   * The loop keeps feeding while input lags seekTime, then sleeps until seek() or stop() wakes it.
   * Once stopping is seen, decoderDone ends the loop.
   */
  private val decoderThread: LazyValue<LoopThread> = LazyValue { LoopThread("Decoder ${System.nanoTime()}") { loop ->
    while (loop.isRunning && !decoderDone) {
      // Input is tried again under the lock so a seek() or stop() made between the two calls is
      // seen before loop.waitForWakeUp() runs.
      if (feedInput(seekTime, false)) continue
      lock.withLock {
        if (feedInput(seekTime, false)) return@withLock

        if (stopping) { decoderDone = true; return@withLock }
        loop.waitForWakeUp()
      }
    }
  } }

  // region #encoder

  private val pcmSource = AudioCompositionPCMData(stateHandler, false)

  private val encoderThread: LazyValue<LoopThread> = LazyValue { LoopThread("Encoder ${System.nanoTime()}") { loop ->
    drainOutput(loop)
  } }

  init {
    muxer.register(this)
  }

  /**
   * This is the nanosecond time of the PCM queued so far, which starts at startOffset.
   */
  private var encoderPosTime: Long = startOffset

  fun start() {
    codec.start()
    decoderThread.value.start()
    encoderThread.value.start()
  }

  /**
   * Returns true while encoderPosTime is still behind seekTime. Nothing is queued once either end
   * flag is set. When shouldStop is true and no more input is needed, end of input is signalled.
   */
  private fun feedInput(seekTime: Long, shouldStop: Boolean): Boolean {
    if (outputEnded || inputEnded)
      return false

    try {
      // The timeout is in microseconds, so this waits up to half a second for a free input buffer.
      val inputBufIndex = codec.dequeueInputBuffer(500000L)
      if (inputBufIndex >= 0) {
        inputBuffers.get(inputBufIndex)?.order(AudioSource.PCM_BYTE_ORDER)?.asShortBuffer()?.let {
          it.clear()

          val capacity = it.capacity()

          // The cached array is only reused while its size matches the buffer capacity.
          scratchArray.accessor.also { slot ->
            slot.isValid = scratchArray.value?.let { cached -> cached.size == capacity } ?: false
            if (slot.isValid) slot.cache.value?.let { cached -> cached.fill(0) }
          }

          val slot = scratchArray.accessor
          val array = slot.cache.value.let { cached ->
            if (cached != null && slot.isValid) {
              cached
            } else {
              cached?.let { old -> slot.cache.recycle(old) }
              ShortArray(capacity).also { created -> slot.cache.value = created }
            }
          }

          // readData fills the whole array and returns the position where the next read continues.
          readPCMDataPos = pcmSource.readData(array, readPCMDataPos, sampleRate, channelCount)

          it.put(array).position(0)

          val samplePositionTime = AudioPcm.toNanoseconds(readPCMDataPos, sampleRate)

          // The buffer whose data reaches endTime carries END_OF_STREAM, which sets inputEnded so
          // no later buffer is queued.
          val flags = if (samplePositionTime >= endTime) {
            MediaCodec.BUFFER_FLAG_END_OF_STREAM
          } else { 0 }

          // The timestamp is the position before this buffer's data, relative to startOffset. For
          // example, startOffset 2_000_000_000 ns and encoderPosTime 2_500_000_000 ns give a
          // timestamp of 500_000 µs.
          val offset = encoderPosTime - startOffset

          // The size is in bytes, so the short count is doubled.
          codec.queueInputBuffer(inputBufIndex, 0, array.size * 2,
            TimeUnitConverter.convert(offset,
              TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS), flags)

          encoderPosTime = samplePositionTime
          if (flags != 0) inputEnded = true
        }
      }
    } catch (e: Exception) {
      // A failure here queues nothing, but the seekTime comparison below still runs.
      e.printStackTrace()
    }

    // More input is needed while the encoded position is still behind the requested time.
    val needsMore = encoderPosTime < seekTime
    if (shouldStop && !needsMore) {
      inputEnded = true
      codec.signalEndOfInputStream()
    }
    return needsMore
  }

  private fun drainOutput(thread: LoopThread) {
    val info = bufferInfo

    while (thread.isRunning && !outputEnded) {
      // Once a track exists, output is held back until the muxer has started, polling every
      // millisecond.
      if (!muxer.isStarted && trackIndex != -1) { Thread.sleep(1); continue }

      when (val encoderStatus = codec.dequeueOutputBuffer(info, 0L)) {
        MediaCodec.INFO_TRY_AGAIN_LATER -> {
          if (finishRequested) {
            thread.isRunning = false
          }
        }
        // The muxer track is added from the codec's output format, so trackIndex stays -1 until
        // this status arrives.
        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = muxer.addTrack(codec.native.outputFormat)
        else -> when {
          encoderStatus >= 0 -> {
            val encoderOutputBuffer = outputBuffers[encoderStatus] ?: throw RuntimeException("EncoderOutputBuffer $encoderStatus was null.")
            // Converts microseconds to nanoseconds and adds 999 to cover the rest of that
            // microsecond, so 1500 µs becomes 1_500_999 ns.
            lastPresentationTime = info.presentationTimeUs * 1000 + 999
            when {
              // Codec config buffers are released without being written to the muxer.
              info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0 -> {}
              info.size != 0 -> {
                encoderOutputBuffer.position(info.offset)
                encoderOutputBuffer.limit(info.offset + info.size)
                muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo)
              }
            }
            codec.releaseOutputBuffer(encoderStatus, false)
            // An END_OF_STREAM buffer ends the drain loop after it has been written.
            outputEnded = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
          }
          encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {}
          else -> Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $encoderStatus")
        }
      }
    }
  }

  /**
   * The codec is stopped before it is released, then the PCM source is freed.
   */
  private fun releaseCodecs() {
    codec.stop()
    codec.release()
    pcmSource.release()
  }

  /**
   * The target is set under the lock, so the feeding loop either sees it on its re-check or is
   * already waiting when the wake-up arrives.
   */
  fun seek(time: Long) {
    lock.withLock {
      this.seekTime = time
      decoderThread.ifInitialized { it.wakeUp() }
    }
  }

  fun stop() {
    lock.withLock {
      stopping = true
    }
    // End of input is signalled only if neither end flag is already set.
    decoderThread.ifInitialized { it.stopLoop(false) }
    if (!outputEnded && !inputEnded)
      try {
        codec.signalEndOfInputStream()
      } catch (e: Exception) {
        e.printStackTrace()
      }
  }

  /**
   * Nothing happens unless the draining loop was created. Otherwise it is stopped and the codec
   * and source are released.
   */
  fun requestFinish() {
    if (encoderThread.isInitialized) {
      finishRequested = true
      encoderThread.ifInitialized {
        it.stopLoop(false)
        releaseCodecs()
      }
    }
  }

  companion object {
    /**
     * These apply when the codec format lacks the matching key.
     */
    @JvmField var DEFAULT_SAMPLE_RATE = 44100
    @JvmField var DEFAULT_CHANNEL_COUNT = 2
    @JvmField var DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_OUT_STEREO
  }
}
