package timeline

import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * A part of an [AudioSource] on the composition timeline: the source's audio from [startTime] to
 * [endTime] (nanoseconds in the source) plays from [offset] (nanoseconds on the timeline) on.
 */
data class AudioClip(
  val audioSource: AudioSource,
  val startTime: Long,
  val endTime: Long,
  val offset: Long
)
