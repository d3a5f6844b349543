/*
 * Mixes PCM audio for a video composition from its audio clips and an optional overlay track. Each
 * clip gets its own AudioPcm decoder, created on demand and cached per clip under a fair lock. The
 * overlay decoder is held separately and is tied to the overlay's current audio source. readData
 * and getBufferFillRate hold the composition settings lock while they walk the clip list, turning
 * an output frame into a sample index for each clip from its start, end and offset times.
 * clearUnusedPcmCache drops decoders for clips that have left the composition, and release frees
 * them all.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log
import audio.SampleMixer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioPcm
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.RecyclableCache
import timeline.AudioClip

open class AudioCompositionPCMData(
  override var stateHandler: StateHandler,
  autoPreBuffer: Boolean = false) : AudioDataSource {
  val videoCompositionSettings by lazy {
    stateHandler[VideoCompositionSettings::class.java]
  }
  val audioOverlaySettings by lazy {
    stateHandler[AudioOverlaySettings::class.java]
  }
  val trimSettings by lazy {
    stateHandler[TrimSettings::class.java]
  }
  /**
   * Keyed by the AudioClip itself, so AudioClip equality decides whether a decoder is reused;
   * access goes through cachesLock.
   */
  private val pcmCaches = hashMapOf<Any, AudioPcm>()
  private val cachesLock = ReentrantLock(true)
  /**
   * When the cached decoder's source differs from the current overlay's source, it counts as dirty
   * and the old decoder is released. Only this overlay decoder receives autoPreBuffer; clip
   * decoders are built without it.
   */
  private val audioOverlayPcm = LazyValue(
    isDirty = { it?.audioSource != audioOverlay?.audioSource },
    onDirty = { it?.release() }) {
    audioOverlay?.audioSource?.let { AudioPcm(it, autoPreBuffer) }
  }
  private var mixBufferCache = RecyclableCache<ShortArray>()
  val audioOverlay: AudioTrackAsset?
    get() = audioOverlaySettings.audioOverlay
  private fun firstIndex(clip: AudioClip, samplerate: Int) =
    AudioPcm.toSampleIndex(clip.startTime, samplerate)
  /**
   * The lookup and the insert share one lock hold, so two threads cannot build two decoders for
   * the same clip.
   */
  private fun getPcm(clip: AudioClip): AudioPcm {
    return cachesLock.withLock {
      var pcm = pcmCaches[clip]
      if (pcm == null) {
        Log.i("audio", "create PCM fetch this " + clip.audioSource.fetchMetadata().title)
        pcm = AudioPcm(clip.audioSource)
        pcmCaches[clip] = pcm
      }
      pcm
    }
  }
  private fun indexShiftOf(clip: AudioClip, samplerate: Int) =
    AudioPcm.toSampleIndex(clip.offset, samplerate)
  private fun lastIndex(clip: AudioClip, samplerate: Int) =
    AudioPcm.toSampleIndex(clip.endTime, samplerate)
  override fun bindStateHandler(stateHandler: StateHandler) {
    super.bindStateHandler(stateHandler)
  }
  /**
   * Takes the settings lock before cachesLock, the same order readData uses, so the two cannot
   * deadlock each other.
   */
  protected fun clearUnusedPcmCache() {
    val vcs = videoCompositionSettings
    vcs.lock()
    try {
      val usedClips = vcs.audioClips
      cachesLock.withLock {
        val iterator = pcmCaches.entries.iterator()
        while (iterator.hasNext()) {
          val entry = iterator.next()
          if (!usedClips.contains(entry.key)) {
            entry.value.release()
            // Removing through the iterator lets entries be dropped during the walk without a
            // ConcurrentModificationException.
            iterator.remove()
          }
        }
      }
    } finally {
      vcs.unlock()
    }
  }
  override fun close() {
    super.close()
  }
  /**
   * Returns the lowest fill rate of all active sources, starting from 1. For example, a clip at
   * 0.4 and the overlay at 0.9 give 0.4.
   */
  override fun getBufferFillRate(frame: Long, time: Long, sampleRate: Int): Float {
    var avFill = 1f
    val vcs = videoCompositionSettings
    vcs.lock()
    try {
      val clips = vcs.audioClips
      val frameIndex = AudioPcm.toSampleIndex(time, sampleRate)
      clips.forEach { clip ->
        val index = frameIndex - indexShiftOf(clip, sampleRate)
        val first = firstIndex(clip, sampleRate)
        // Clips whose end is already passed are skipped, and an index before a clip's start is
        // clamped to that start.
        if (index < lastIndex(clip, sampleRate)) {
          val safeIndex = index.coerceAtLeast(first)
          avFill = avFill.coerceAtMost(getPcm(clip).getFillRate(frame, safeIndex, sampleRate))
        }
      }
      val startOverLayTime = audioOverlaySettings.startInNanoseconds
      val startIndex = AudioPcm.toSampleIndex(startOverLayTime, sampleRate)
      audioOverlayPcm.value?.let { audioPcm ->
        val index = frameIndex - startIndex
        // Before the overlay starts, it is asked about its first sample.
        val safeIndex = index.coerceAtLeast(0L)
        avFill = avFill.coerceAtMost(audioPcm.getFillRate(frame, safeIndex, sampleRate))
      }
    } finally {
      vcs.unlock()
    }
    return avFill
  }
  override fun readData(buffer: ShortArray, frame: Long, sampleRate: Int, channelCount: Int): Long {
    val sliderVolume = audioOverlaySettings.audioLevel
    val vcs = videoCompositionSettings
    vcs.lock()
    try {
      val clips = vcs.audioClips
      // Below full level, clips and overlay are mixed through tmpBuffer. At 1.0 or above, only the
      // overlay is read, directly into buffer.
      if (sliderVolume < 1.0f) {
        // The cached mix buffer is only reused while its size matches the output buffer.
        val bufferCache = mixBufferCache
        val validity = bufferCache.accessor
        validity.isValid = bufferCache.value?.let { it.size == buffer.size } ?: false
        val cached = validity.cache.value
        val tmpBuffer = if (cached == null || !validity.isValid) {
          if (cached != null) validity.cache.recycle(cached)
          ShortArray(buffer.size).also { validity.cache.value = it }
        } else {
          cached
        }
        clips.forEach { clip ->
          val first = firstIndex(clip, sampleRate)
          val last = lastIndex(clip, sampleRate)
          // Example: frame 1000, shift 200 and first 500 give index 1300, which is read only if it
          // lies within first..last.
          val index = frame - indexShiftOf(clip, sampleRate) + first
          if (first <= index && index <= last) {
            getPcm(clip).readData(tmpBuffer, index, sampleRate, channelCount)
            SampleMixer.mixInto(buffer, tmpBuffer)
          }
        }
        // Overlay levels below -1 leave the overlay out of the mix.
        if (sliderVolume >= -1f) {
          audioOverlayPcm.value?.let { audioPcm ->
            val gain = sliderVolume
            // The overlay is read from its start offset, as in the full-volume branch.
            val index = frame + AudioPcm.toSampleIndex(
              audioOverlaySettings.startInNanoseconds,
              sampleRate
            )
            audioPcm.readData(tmpBuffer, index, sampleRate, channelCount)
            // The slider level is passed as the overlay's gain.
            SampleMixer.mixInto(buffer, tmpBuffer, gain)
          }
        }
      } else {
        audioOverlayPcm.value?.let { audioPcm ->
          val index = frame + AudioPcm.toSampleIndex(
            audioOverlaySettings.startInNanoseconds,
            sampleRate
          )
          audioPcm.readData(buffer, index, sampleRate, channelCount)
        }
      }
    } finally {
      vcs.unlock()
    }
    // Advances by frames, not samples: 4096 shorts in stereo moves the frame forward by 2048.
    return frame + buffer.size / channelCount
  }
  /**
   * Frees the mix buffer, the overlay decoder and every clip decoder, without taking cachesLock.
   */
  override fun release() {
    mixBufferCache.clear()
    audioOverlayPcm.reset()
    pcmCaches.forEach { (_, pcm) ->
      pcm.release()
    }
    pcmCaches.clear()
  }
}
