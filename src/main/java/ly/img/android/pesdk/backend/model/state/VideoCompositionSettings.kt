package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import composition.VideoClip
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import state.Revertible
import timeline.AudioClip

/**
 * The videos of a composition in play order, one after the other on the timeline. Without clips
 * the loaded video alone is the composition. Readers and writers of the clips hold [lock].
 */
open class VideoCompositionSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * The clip list; the history keeps copies of its order.
   */
  class ClipList : ArrayList<VideoClip>(), Revertible {
    override fun createSavedState(): Any = ArrayList(this)

    @Suppress("UNCHECKED_CAST")
    override fun revert(savedState: Any?) {
      clear()
      (savedState as? List<VideoClip>)?.let { addAll(it) }
    }
  }

  private val clipLock = ReentrantLock(true)

  val videoClips: ClipList by PropertyBuilder(
    ClipList(),
    ClipList::class.java,
    RevertStrategy.REVERTIBLE_INTERFACE,
    true,
    arrayOf(),
    null, null, null, null, null
  )

  /** The clip chosen for trimming. */
  var selectedVideo: VideoClip? by PropertyBuilder(
    null,
    VideoClip::class.java,
    RevertStrategy.NONE,
    false,
    arrayOf(),
    null, null, null, null, null
  )

  /**
   * The audio of each clip where it plays on the timeline: from the clip's start offset to the end
   * of its video.
   */
  val audioClips: List<AudioClip>
    get() = withLock {
      val clips = videoClips.ifEmpty {
        val source = getState(LoadState::class.java).videoSource
        if (source == null || source.sourceType == VideoSource.SOURCE_TYPE.EMPTY) emptyList() else listOf(VideoClip(source))
      }
      clips.map { AudioClip(AudioSource.create(it.videoSource), it.startOffset, it.duration, it.timelineStart) }
    }

  fun lock() = clipLock.lock()

  fun unlock() = clipLock.unlock()

  inline fun <T> withLock(block: () -> T): T {
    lock()
    try {
      return block()
    } finally {
      unlock()
    }
  }

  /**
   * Changes made between this and [endTransaction] are seen by others only when done.
   */
  fun startTransaction() = lock()

  fun endTransaction() {
    updateTimeline()
    unlock()
  }

  fun addVideoClip(clip: VideoClip) {
    withLock {
      videoClips.add(clip)
      updateTimeline()
    }
  }

  /** Takes [clip] out of the composition and out of the selection. */
  fun removeVideoClip(clip: VideoClip) {
    withLock {
      videoClips.remove(clip)
      if (selectedVideo == clip) selectedVideo = null
      updateTimeline()
    }
  }

  /**
   * Moves [clip] to [index], or puts it there if it is no clip of this composition yet.
   */
  fun insertPart(clip: VideoClip, index: Int) {
    withLock {
      videoClips.remove(clip)
      videoClips.add(index.coerceIn(0, videoClips.size), clip)
      updateTimeline()
    }
  }

  /** Each clip starts where the one before ends. */
  private fun updateTimeline() {
    var start = 0L
    videoClips.forEach {
      it.timelineStart = start
      start += (it.duration - it.startOffset).coerceAtLeast(0L)
    }
  }

  override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoCompositionSettings> = object : Parcelable.Creator<VideoCompositionSettings> {
      override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings?>(size)
    }
  }
}
