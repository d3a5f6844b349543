package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.AppContext
import extensions.MediaFormats
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.TimeUnitConverter
import ly.img.android.pesdk.utils.UriUtils

/**
 * Class that describes an audio source: a raw resource or a [Uri] (a file, an asset, content, or
 * the audio track of a video).
 */
class AudioSource : Parcelable {

  /**
   * Returns the format information of the first audio track.
   */
  class FormatInfo internal constructor(
    val mimeType: String,
    val sampleRate: Int,
    val channelCount: Int,
    val durationInUs: Long,
    /** The track's own format, for the decoder. */
    val native: MediaFormat
  ) {
    val durationInSeconds: Int = TimeUnitConverter.convert(durationInUs, TimeUnit.MICROSECONDS, TimeUnit.SECONDS).toInt()
    val durationInNanoseconds: Long = TimeUnitConverter.convert(durationInUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)
  }

  /**
   * Title, artist and the embedded cover picture (encoded image bytes) of the source, where the
   * container has them.
   */
  class Metadata internal constructor(
    val title: String?,
    val artist: String?,
    val cover: ByteArray?
  )

  private val resourceId: Int
  private val uri: Uri?

  private constructor(resourceId: Int, uri: Uri?) {
    this.resourceId = resourceId
    this.uri = uri?.let { UriUtils.resolveUri(it) }
  }

  private val formatInfo = LazyValue<FormatInfo?> {
    createMediaExtractor(selectTrack = false)?.let { extractor ->
      try {
        readFormatInfo(extractor)
      } finally {
        extractor.release()
      }
    }
  }

  private val metadata = LazyValue {
    try {
      createMetadataRetriever().let { mmr ->
        try {
          Metadata(
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
            mmr.embeddedPicture
          )
        } finally {
          mmr.release()
        }
      }
    } catch (e: Exception) {
      // A source that can't be read has no metadata.
      Metadata(null, null, null)
    }
  }

  /**
   * @return null if the source has no audio track or can't be read.
   */
  fun fetchFormatInfo(): FormatInfo? = formatInfo.value

  fun fetchMetadata(): Metadata = metadata.value

  private fun createMetadataRetriever(): MediaMetadataRetriever {
    val retriever = MediaMetadataRetriever()
    try {
      when {
        uri == null -> MediaFormats.setRetrieverDataSource(retriever, AppContext.getAppResource().openRawResourceFd(resourceId))
        UriUtils.isAssetUri(uri) -> MediaFormats.setRetrieverDataSource(retriever, UriUtils.openAssetFileDescriptor(uri)!!)
        UriUtils.isRemoteUri(uri) -> retriever.setDataSource(uri.toString(), HashMap<String, String>())
        else -> retriever.setDataSource(AppContext.getAppContext(), uri)
      }
    } catch (e: Exception) {
      retriever.release()
      throw e
    }
    return retriever
  }

  /**
   * Returns a [MediaExtractor] with the first audio track selected, or null if there is none or
   * the source can't be read. Every call creates one; release it when done.
   */
  fun createMediaExtractor(): MediaExtractor? = createMediaExtractor(selectTrack = true)

  private fun createMediaExtractor(selectTrack: Boolean): MediaExtractor? {
    val extractor = MediaExtractor()
    try {
      when {
        uri == null -> MediaFormats.setExtractorDataSource(extractor, AppContext.getAppResource().openRawResourceFd(resourceId))
        UriUtils.isAssetUri(uri) -> MediaFormats.setExtractorDataSource(extractor, UriUtils.openAssetFileDescriptor(uri)!!)
        else -> extractor.setDataSource(AppContext.getAppContext(), uri, null)
      }
      val track = findAudioTrack(extractor)
      if (track >= 0) {
        if (selectTrack) extractor.selectTrack(track)
        return extractor
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    extractor.release()
    return null
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    val source = other as? AudioSource ?: return false
    return resourceId == source.resourceId && uri == source.uri
  }

  override fun hashCode(): Int = 31 * resourceId + (uri?.hashCode() ?: 0)

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(resourceId)
    dest.writeParcelable(UriUtils.toParcelUri(uri), flags)
  }

  private constructor(parcel: Parcel) : this(
    parcel.readInt(),
    UriUtils.fromParcelUri(parcel.readParcelable(Uri::class.java.classLoader))
  )

  companion object {
    /**
     * The byte order of 16-bit PCM data, as decoders deliver it and encoders take it.
     */
    @JvmField
    val PCM_BYTE_ORDER: ByteOrder = ByteOrder.nativeOrder()

    @JvmField
    val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
      override fun createFromParcel(source: Parcel) = AudioSource(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioSource>(size)
    }

    @JvmStatic
    fun create(uri: Uri) = AudioSource(0, uri)

    @JvmStatic
    fun create(resourceId: Int) = AudioSource(resourceId, null)

    /**
     * The audio track of a video.
     */
    @JvmStatic
    fun create(videoSource: VideoSource) = AudioSource(0, videoSource.getSourceAsUri())

    private fun findAudioTrack(extractor: MediaExtractor): Int {
      for (i in 0 until extractor.trackCount) {
        if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) return i
      }
      return -1
    }

    private fun readFormatInfo(extractor: MediaExtractor): FormatInfo? {
      val track = findAudioTrack(extractor)
      if (track < 0) return null
      val format = extractor.getTrackFormat(track)
      return FormatInfo(
        mimeType = MediaFormats.getStringOrDefault(format, MediaFormat.KEY_MIME, "UNKNOWN"),
        sampleRate = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, 44100),
        channelCount = MediaFormats.getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, 2),
        durationInUs = MediaFormats.getLongOrDefault(format, MediaFormat.KEY_DURATION, 0),
        native = format
      )
    }
  }
}
