package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import dsp.TapBank
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * The decoded PCM of an [AudioSource], read by sample index at any sample rate and channel count.
 * Decoding runs ahead of the reads; with [autoPreBuffer] a thread keeps a second of audio decoded
 * ahead of the last read, otherwise a read decodes what it needs.
 */
class AudioPcm @JvmOverloads constructor(
  val audioSource: AudioSource,
  autoPreBuffer: Boolean = false
) {
  private val lock = ReentrantLock()

  private val formatInfo = audioSource.fetchFormatInfo()
  private var sourceRate = formatInfo?.sampleRate ?: 44100
  private var sourceChannels = formatInfo?.channelCount ?: 2

  private var extractor: MediaExtractor? = null
  private var codec: MediaCodec? = null
  private val bufferInfo = MediaCodec.BufferInfo()
  private var inputEnded = false
  private var outputEnded = false

  /** Decoded interleaved samples of the source frames windowStart until windowStart + windowFrames. */
  private var window = ShortArray(0)
  private var windowStart = 0L
  private var windowFrames = 0
  /** After a seek the first decoded frame is known only from the first output's time stamp. */
  private var windowStartKnown = true

  @Volatile
  private var readPosition = 0L
  @Volatile
  private var released = false

  private val preBufferFrames: Long
    get() = sourceRate.toLong()

  private val preBufferThread: Thread? = if (autoPreBuffer && formatInfo != null) {
    Thread({
      while (!released) {
        val decoded = lock.withLock {
          !released && windowStart + windowFrames < readPosition + preBufferFrames && decodeStep()
        }
        if (!decoded) Thread.sleep(10)
      }
    }, "AudioPcm prebuffer").apply {
      isDaemon = true
      start()
    }
  } else null

  /**
   * Fills [buffer] with the frames from sample [index] on, at [sampleRate] and [channelCount];
   * frames before the start or past the end of the source are silence.
   */
  fun readData(buffer: ShortArray, index: Long, sampleRate: Int, channelCount: Int) {
    buffer.fill(0)
    if (formatInfo == null) return
    val frames = buffer.size / channelCount
    lock.withLock {
      val first = toSourceFrame(index.coerceAtLeast(0), sampleRate)
      val last = toSourceFrame(index + frames - 1, sampleRate)
      readPosition = first
      if (last < 0 || !ensureDecoded(first, last)) return
      val frameBuffer = ShortArray(sourceChannels)
      val channelOf = TapBank(frameBuffer, sourceChannels).selector(channelCount)
      for (i in 0 until frames) {
        if (index + i < 0) continue
        val offset = toSourceFrame(index + i, sampleRate) - windowStart
        if (offset < 0 || offset >= windowFrames) continue
        System.arraycopy(window, offset.toInt() * sourceChannels, frameBuffer, 0, sourceChannels)
        for (c in 0 until channelCount) {
          buffer[i * channelCount + c] = channelOf(c)
        }
      }
    }
  }

  /**
   * @return 0..1, the part of the next second after sample [index] that is decoded already; 1 at
   * the end of the source, and 1 without pre-buffering, where a read decodes what it needs.
   */
  fun getFillRate(frame: Long, index: Long, sampleRate: Int): Float {
    if (formatInfo == null || preBufferThread == null) return 1f
    val position = toSourceFrame(index, sampleRate)
    readPosition = position
    if (!lock.tryLock()) return 0f
    try {
      if (outputEnded && position >= windowStart) return 1f
      if (!windowStartKnown || position < windowStart) return 0f
      val ahead = windowStart + windowFrames - position
      return (ahead.toFloat() / preBufferFrames).coerceIn(0f, 1f)
    } finally {
      lock.unlock()
    }
  }

  fun release() {
    released = true
    preBufferThread?.join()
    lock.withLock {
      closeDecoder()
      window = ShortArray(0)
      windowFrames = 0
    }
  }

  private fun toSourceFrame(index: Long, sampleRate: Int): Long =
    if (sampleRate == sourceRate) index else Math.floorDiv(index * sourceRate, sampleRate.toLong())

  /**
   * Decodes until the window holds [first] and [last], or the source ends. A position behind the
   * window, or more than a second ahead of it, is reached by seeking.
   * @return false if the source can't be decoded.
   */
  private fun ensureDecoded(first: Long, last: Long): Boolean {
    if (codec == null && !openDecoder()) return false
    if (first < windowStart || first > windowStart + windowFrames + preBufferFrames) {
      seekTo(first)
    }
    // A decoder that gives nothing for a second is given up on for this read.
    var idle = 0
    while (!outputEnded && (!windowStartKnown || windowStart + windowFrames <= last)) {
      if (decodeStep()) idle = 0 else if (++idle > 100 || released) break
    }
    // Frames well before the read are dropped, so the window stays small.
    val drop = (first - windowStart - preBufferFrames).coerceAtMost(windowFrames.toLong()).toInt()
    if (windowStartKnown && drop > 0) {
      System.arraycopy(window, drop * sourceChannels, window, 0, (windowFrames - drop) * sourceChannels)
      windowFrames -= drop
      windowStart += drop
    }
    return true
  }

  private fun openDecoder(): Boolean {
    val info = formatInfo ?: return false
    val source = audioSource.createMediaExtractor() ?: return false
    var created: MediaCodec? = null
    return try {
      codec = MediaCodec.createDecoderByType(info.mimeType).also { created = it }.apply {
        configure(info.native, null, null, 0)
        start()
      }
      extractor = source
      windowStart = 0
      windowFrames = 0
      windowStartKnown = true
      inputEnded = false
      outputEnded = false
      true
    } catch (e: Exception) {
      e.printStackTrace()
      created?.release()
      source.release()
      false
    }
  }

  private fun closeDecoder() {
    codec?.let {
      try {
        it.stop()
      } catch (ignored: IllegalStateException) {
      }
      it.release()
    }
    codec = null
    extractor?.release()
    extractor = null
  }

  private fun seekTo(frame: Long) {
    val source = extractor ?: return
    source.seekTo(frame * 1_000_000L / sourceRate, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    codec?.flush()
    windowFrames = 0
    windowStartKnown = false
    inputEnded = false
    outputEnded = false
  }

  /**
   * Feeds one sample to the decoder and takes one output, if they are ready.
   * @return true if something happened.
   */
  private fun decodeStep(): Boolean {
    val decoder = codec ?: if (openDecoder()) codec!! else return false
    val source = extractor!!
    var progress = false
    if (!inputEnded) {
      val inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
      if (inputIndex >= 0) {
        val size = source.readSampleData(decoder.getInputBuffer(inputIndex)!!, 0)
        if (size < 0) {
          decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
          inputEnded = true
        } else {
          decoder.queueInputBuffer(inputIndex, 0, size, source.sampleTime, 0)
          source.advance()
        }
        progress = true
      }
    }
    val outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      // The decoder may deliver another rate or layout than the container states.
      val format = decoder.outputFormat
      if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) sourceRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
      if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) sourceChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
      progress = true
    } else if (outputIndex >= 0) {
      val output = decoder.getOutputBuffer(outputIndex)
      if (output != null && bufferInfo.size > 0) {
        output.position(bufferInfo.offset)
        output.limit(bufferInfo.offset + bufferInfo.size)
        append(output.slice().order(AudioSource.PCM_BYTE_ORDER).asShortBuffer(), bufferInfo.presentationTimeUs)
      }
      decoder.releaseOutputBuffer(outputIndex, false)
      if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputEnded = true
      progress = true
    }
    return progress
  }

  private fun append(samples: java.nio.ShortBuffer, timeUs: Long) {
    if (!windowStartKnown) {
      windowStart = timeUs * sourceRate / 1_000_000L
      windowStartKnown = true
    }
    val count = samples.remaining() - samples.remaining() % sourceChannels
    val needed = windowFrames * sourceChannels + count
    if (needed > window.size) window = window.copyOf(maxOf(needed, window.size * 2))
    samples.get(window, windowFrames * sourceChannels, count)
    windowFrames += count / sourceChannels
  }

  companion object {
    private const val TIMEOUT_US = 10_000L

    /**
     * @return the index of the sample at [timeInNanoseconds] at [sampleRate].
     */
    @JvmStatic
    fun toSampleIndex(timeInNanoseconds: Long, sampleRate: Int): Long =
      Math.floorDiv(timeInNanoseconds * sampleRate, 1_000_000_000L)

    /**
     * @return the time in nanoseconds of the sample at [index] at [sampleRate].
     */
    @JvmStatic
    fun toNanoseconds(index: Long, sampleRate: Int): Long = index * 1_000_000_000L / sampleRate
  }
}
