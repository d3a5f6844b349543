package audio.transcode

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * Shares one [MediaMuxer] between the transcoders of the tracks. The muxer is started when every
 * registered transcoder has added its track; the owner of the muxer stops and releases it.
 */
class MediaMuxerWrapper(private val muxer: MediaMuxer) {
  private val transcoders = ArrayList<Transcoder>()
  private var trackCount = 0

  @Volatile var isStarted = false
    private set

  @Synchronized fun register(transcoder: Transcoder) {
    transcoders.add(transcoder)
  }

  @Synchronized fun addTrack(format: MediaFormat): Int {
    val index = muxer.addTrack(format)
    trackCount++
    if (trackCount >= transcoders.size) {
      muxer.start()
      isStarted = true
    }
    return index
  }

  @Synchronized fun writeSampleData(trackIndex: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    muxer.writeSampleData(trackIndex, buffer, info)
  }
}
