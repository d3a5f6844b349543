package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import java.io.File
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.TimeUnitConverter
import ly.img.android.pesdk.utils.UriUtils

import app.AppContext

import geometry.ImageSize

import ly.img.android.pesdk.utils.MathUtils
import extensions.MediaFormats
import extensions.ParcelUtils

/**
 * Class that describes a video source. It is wrapping a resourceId, an asset location, or an normal [Uri]
 *
 */
open class VideoSource : Parcelable {
  /**
   * Values are written to a Parcel by ordinal, so reordering or inserting constants changes how
   * existing parcels are read back.
   */
  enum class SOURCE_TYPE {
    RESOURCE,
    EMPTY,
    ASSET,
    URI,
    NONE
  }

  /**
   * Asset URIs are detected here so that later opens use an asset file descriptor. Header entries
   * are copied into this instance's own map.
   */
  private constructor(uri: Uri, headers: Map<String, String>? = null) {
    sourceType = if (UriUtils.isAssetUri(uri)) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
    this.uri = uri
    if (null != headers) {
      this.headers.putAll(headers)
    }
  }

  private constructor(resourceId: Int) {
    // Resource id 0 becomes NONE, and both media openers then return nothing.
    sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
    this.resourceId = resourceId
  }

  /**
   * An EMPTY source has no data to open. hasVideoTrack is set to false so createMediaExtractor
   * returns null at once, and the format info is preset so its lazy reader never runs. Track index
   * -1 marks that no real track backs it.
   */
  private constructor(format: MediaFormat) {
    sourceType = SOURCE_TYPE.EMPTY
    hasVideoTrack = false
    videoFormatInfo.value = parseFormatInfo(format, -1)
  }

  /**
   * Returns a simple bundle of some metadata information of the [VideoSource]
   */
  class Metadata internal constructor(
      val artist: String?,
      val bitrate: Int,
      val title: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(artist)
      dest.writeInt(bitrate)
      dest.writeString(title)
    }

    constructor(parcel: Parcel) : this(
        artist = parcel.readString(),
        bitrate = parcel.readInt(),
        title = parcel.readString()!!
    )

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
        override fun createFromParcel(source: Parcel): Metadata = Metadata(source)
        override fun newArray(size: Int): Array<Metadata?> = arrayOfNulls(size)
      }
    }
  }

  /**
   * Returns a simple bunnbdle of format information of the [VideoSource].
   */
  class FormatInfo internal constructor(
      val rotation: Int,
      val width: Int,
      val height: Int,
      val mimeType: String,
      val bufferSize: Int,
      val trackIndex: Int,
      val frameRate: Double,
      val keyFrameIntervalInUs: Long,
      val durationInUs: Long,
      val cropTop: Int = 0,
      val cropLeft: Int = 0,
      val cropRight: Int = 0,
      val cropBottom: Int = 0,
      format: MediaFormat?
  ) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Field order must match the Parcel constructor exactly. The MediaFormat is not written, so
     * after unparceling native is rebuilt from these values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(rotation)
      dest.writeInt(width)
      dest.writeInt(height)
      dest.writeString(mimeType)
      dest.writeInt(bufferSize)
      dest.writeInt(trackIndex)
      dest.writeDouble(frameRate)
      dest.writeLong(durationInUs)
      dest.writeLong(keyFrameIntervalInUs)

      dest.writeInt(cropTop)
      dest.writeInt(cropLeft)
      dest.writeInt(cropRight)
      dest.writeInt(cropBottom)
    }

    /**
     * Named arguments are evaluated in the order written, so this list reads the fields in the
     * same order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this(
        rotation = parcel.readInt(),
        width = parcel.readInt(),
        height = parcel.readInt(),
        mimeType = parcel.readString()!!,
        bufferSize = parcel.readInt(),
        trackIndex = parcel.readInt(),
        frameRate = parcel.readDouble(),
        durationInUs = parcel.readLong(),
        keyFrameIntervalInUs = parcel.readLong(),
        cropTop = parcel.readInt(),
        cropLeft = parcel.readInt(),
        cropRight = parcel.readInt(),
        cropBottom = parcel.readInt(),
        format = null
    )

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
        override fun createFromParcel(source: Parcel): FormatInfo = FormatInfo(source)
        override fun newArray(size: Int): Array<FormatInfo?> = arrayOfNulls(size)
      }
    }

    /**
     * Returns the size of the [VideoSource] without the metadata tag
     */
    val size: ImageSize = ImageSize(width, height)

    /**
     * Returns the size of the [VideoSource] with the metadata information about rotation.
     *
     * e.g. videoSource = 1280 x 720 with rotation of 90 degrees -> 720 x 1280
     */
    val rotatedSize: ImageSize = if (rotation % 180 == 0) ImageSize(width, height) else ImageSize(
        height,
        width
    )

    /**
     * Returns the aspect ratio of the video source [size] width / height ( ignore the metadata rotation)
     */
    val aspect = size.aspect

    /**
     * Returns the duration in seconds.
     */
    val durationInSec = TimeUnitConverter.convert(
        durationInUs,
        TimeUnit.MICROSECONDS,
        TimeUnit.SECONDS
    )

    /**
     * Returns the duration in nanoseconds.
     */
    val durationInNano = TimeUnitConverter.convert(
        durationInUs,
        TimeUnit.MICROSECONDS,
        TimeUnit.NANOSECONDS
    )

    /**
     * Return the native [MediaFormat] of this [VideoSource].
     * Without a given format a video format is created from the values of this [FormatInfo].
     */
    val native: MediaFormat = format ?: MediaFormat.createVideoFormat(mimeType, width, height).apply {
      // bufferSize holds twice the max input size, so halving restores it. For example, the
      // default 32768 becomes a bufferSize of 65536 and is written back here as 32768.
      MediaFormats.putLong(this, "durationUs", durationInUs)
      MediaFormats.putInt(this, KEY_ROTATION, rotation)
      MediaFormats.putInt(this, "max-input-size", bufferSize / 2)
    }
  }

  /**
   * The [SOURCE_TYPE] of this [VideoSource]
   */
  lateinit var sourceType: SOURCE_TYPE
  private var headers: MutableMap<String, String> = LinkedHashMap()

  private var hasVideoTrack: Boolean? = null

  private var validContainer: Boolean? = null

  private var metadata: LazyValue<VideoSource.Metadata> = LazyValue {
    // NONE sources get a placeholder, so no retriever is created.
    if (sourceType == SOURCE_TYPE.NONE) return@LazyValue Metadata(null, -1, "[NO-SOURCE]")

    val mmr = this.createMetadataRetriever()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // MediaMetadataRetriever can be closed from API 29 on
      mmr.use {
        val artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) // 2
        // A missing or non-numeric bitrate becomes -1.
        val bitrate = try {
          mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() // 20
        } catch (e: Exception) {
          null
        } ?: -1
        // The title falls back to the URI path, then to the resource name.
        val trackTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            ?: uri?.path ?: BitmapUtils.getResourceName(resourceId)
        Metadata(
            artist,
            bitrate,
            trackTitle
        )
      }
    } else {
      try {
      val artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) // 2
      var bitrate = try {
        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() // 20
      } catch (e: Exception) {
        null
      } ?: -1
      val trackTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
          ?: uri?.path ?: BitmapUtils.getResourceName(
          resourceId
      )

      Metadata(
          artist,
          bitrate,
          trackTitle
      )
      } finally {
        mmr.release()
      }
    }
  }

  /**
   * Reads the first video track's format once, or null when no extractor can be made. The
   * extractor is released even when parsing throws.
   */
  private var videoFormatInfo: LazyValue<FormatInfo?> = LazyValue {
    val mediaExtractor = this.createMediaExtractor()
    if (mediaExtractor != null) {
      try {
        return@LazyValue readFormatInfoFromHeader(mediaExtractor)
      } finally {
        mediaExtractor.release()
      }
    }
    null
  }
  internal var resourceId = 0
  internal var uri: Uri? = null


  /**
   * @return null if the source has no video track.
   */
  fun fetchFormatInfo() = videoFormatInfo.value

  /**
   * Create [Metadata] information. Note it could be that the container has not metadata inside.
   */
  fun fetchMetadata() = metadata.value

  /**
   * Returns true if this [VideoSource] has some video tracks.
   */
  fun hasVideo(): Boolean {
    val hasIt = hasVideoTrack
    if (hasIt != null) return hasIt

    // createMediaExtractor sets hasVideoTrack as a side effect, so the field is read after that
    // call. The extractor is only needed for this and is released right away.
    val mediaExtractor = createMediaExtractor()
    if (mediaExtractor != null) {
      try {
        return hasVideoTrack ?: false
      } finally {
        mediaExtractor.release()
      }
    }
    return false
  }

  /**
   * Return true when this [VideoSource] has a resourceId as its source.
   * Note a [VideoSource] with a resourceId has no [Uri]. Use [getSourceAsUri]
   */
  fun hasResourceId() = sourceType == SOURCE_TYPE.RESOURCE

  /**
   * Returns true if this asset is not empty and has some tracks.
   */
  fun isValidMediaFile(): Boolean {
    val validFlag = validContainer
    if (validFlag != null) return validFlag

    // Same pattern as hasVideo: createMediaExtractor sets validContainer. EMPTY and NONE sources
    // are never opened, so for them the result is false.
    val mediaExtractor = createMediaExtractor()
    if (mediaExtractor != null) {
      try {
        return validContainer ?: false
      } finally {
        mediaExtractor.release()
      }
    }
    return validContainer ?: false
  }

  /**
   * Returns the bitrate in BPS of this [VideoSource]
   */
  fun fetchBitrate() = fetchMetadata().bitrate

  /**
   * Returns a [Uri] that will point to the data of the [VideoSource].
   * Remember that normal [VideoSource]s may not have a [Uri] because they are pointing to a resourceId.
   * @see [hasResourceId]
   */
  fun getSourceAsUri(): Uri {
    return when (sourceType) {
      SOURCE_TYPE.RESOURCE -> {
        Decoder.resourceToUri(AppContext.getAppResource(), resourceId)
      }
      SOURCE_TYPE.ASSET -> {
        uri!!
      }
      SOURCE_TYPE.URI -> {
        uri!!
      }
      SOURCE_TYPE.EMPTY -> {
        // The URI is built from the stored format, with the frame rate rounded to an int, e.g.
        // 29.97 becomes 30.
        videoFormatInfo.value?.let {
          LoadSettings.createCompositionUri(it.width, it.height, it.frameRate.roundToInt())
        } ?: Uri.EMPTY
      }
      SOURCE_TYPE.NONE -> {
        return Uri.EMPTY
      }
    }
  }

  /**
   * Returns a [ImageSource] containing a thumbnail of the [VideoSource]
   * @param atTimeInUs the time in Micro seconds where the thumbnail will be extracted
   */
  fun getThumbnailImageSource(atTimeInUs: Long = videoFormatInfo.value?.let {
    // The default thumbnail time is the midpoint, e.g. 10_000_000 us gives 5_000_000 us, passed on
    // as 5000 ms.
    it.durationInUs / 2L
  } ?: 0L): ImageSource {
    return ImageSource.create(this, TimeUnitConverter.convert(
        atTimeInUs,
        TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS
    ).toInt())
  }


  /**
   * Creates a [MediaMetadataRetriever] for that [VideoSource]
   * Every call to this method creates a [MediaMetadataRetriever]
   * and you should close it when you finished working with it.
   */
  fun createMetadataRetriever(): MediaMetadataRetriever {
    val metadataRetriever = MediaMetadataRetriever()

    // The resolved URI is stored back, so later calls, equals and hashCode see the resolved form.
    uri = uri?.let { UriUtils.resolveUri(it) }

    try {
      when (sourceType) {
        SOURCE_TYPE.RESOURCE -> {
          resources.openRawResourceFd(resourceId).let { afd ->
            MediaFormats.setRetrieverDataSource(metadataRetriever, afd)
          }
        }
        SOURCE_TYPE.ASSET -> {
          uri?.let {
            UriUtils.openAssetFileDescriptor(it)?.let { afd ->
              MediaFormats.setRetrieverDataSource(metadataRetriever, afd)
            }
          }
        }
        SOURCE_TYPE.URI -> {
          // Remote URIs use the string overload that carries the headers. Local ones go through
          // the app context so content and file schemes resolve.
          if (uri == null || UriUtils.isRemoteUri(uri!!)) {
            metadataRetriever.setDataSource(
                uri?.toString(), headers)
          } else {
            metadataRetriever.setDataSource(AppContext.getAppContext(), uri!!)
          }
        }
        else -> {}
      }
      // validContainer = true only means the data source was accepted. It says nothing about the
      // tracks.
      return metadataRetriever.apply {
        validContainer = true
      }
    } catch (ex: Exception) {
      // The flag is recorded before rethrowing, so later isValidMediaFile calls return false
      // without reopening.
      validContainer = false
      metadataRetriever.release()
      throw ex
    }
  }

  /**
   * Returns a [MediaExtractor] that points to first video track.
   * Every call to this method creates a [MediaExtractor].
   * And you should close it when you finished working with that object.
   * If something go wrong it will return null.
   */
  fun createMediaExtractor(): MediaExtractor? {
    uri = uri?.let { UriUtils.resolveUri(it) }

    // Once a source is known to have no video track, it is not reopened.
    if (hasVideoTrack == false || sourceType == SOURCE_TYPE.NONE || sourceType == SOURCE_TYPE.EMPTY) {
      return null
    }

    var success = false

    val mediaExtractor = MediaExtractor()
    try {
      when (sourceType) {
        SOURCE_TYPE.RESOURCE -> {
          resources.openRawResourceFd(resourceId).let { afd ->
            MediaFormats.setExtractorDataSource(mediaExtractor, afd)
          }
        }
        SOURCE_TYPE.ASSET -> {
          uri?.let {
            UriUtils.openAssetFileDescriptor(it)?.let { afd ->
              MediaFormats.setExtractorDataSource(mediaExtractor, afd)
            }
          }
        }
        SOURCE_TYPE.URI -> {
          // An EMPTY URI leaves the extractor without a source. The track scan is skipped and the
          // result is null.
          if (uri != Uri.EMPTY) {
            mediaExtractor.setDataSource(
                AppContext.getAppContext(),
                uri!!, headers
            )
          }
        }
        SOURCE_TYPE.NONE -> throw RuntimeException("Should not happen")
        else -> {}
      }
      if (uri != Uri.EMPTY) {
        for (i in 0 until mediaExtractor.trackCount) {
          val trackFormat = mediaExtractor.getTrackFormat(i)
          val mime = trackFormat.getString(MediaFormat.KEY_MIME)
          if (mime != null) {
            if (mime.startsWith("video/")) {
              // Selecting the track makes the returned extractor deliver only this track's
              // samples. The cached format info is also replaced with this track's.
              mediaExtractor.selectTrack(i)
              videoFormatInfo.value = parseFormatInfo(
                  trackFormat, i
              )
              success = true
              break
            }
          }
        }
      }

      // This is also reached when no video track was found. In that case the container counts as
      // valid while hasVideoTrack becomes false.
      validContainer = true

    } catch (ex: Exception) {
      // Errors are swallowed here, so the caller gets null rather than an exception, unlike
      // createMetadataRetriever.
      validContainer = false
      ex.printStackTrace()
    }

    // After any failure, including an exception, hasVideoTrack is false, so later calls return
    // null without retrying.
    if (!success) {
      hasVideoTrack = false
      mediaExtractor.release()
      return null
    }

    hasVideoTrack = true
    return mediaExtractor
  }

  /**
   * Only resourceId and uri take part, matching equals. Headers, the source type and cached info
   * are ignored.
   */
  override fun hashCode(): Int {
    var result = resourceId
    result = 31 * result + (uri?.hashCode() ?: 0)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    val vs = other as? VideoSource ?: return false
    if (resourceId != vs.resourceId) return false
    if (uri != vs.uri) return false
    return true
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(sourceType.ordinal)
    dest.writeInt(resourceId)
    dest.writeParcelable(UriUtils.toParcelUri(uri), flags)
    dest.writeInt(headers.size)
    headers.forEach {
      dest.writeString(it.key)
      dest.writeString(it.value)
    }
    ParcelUtils.writeLazyValue(dest, videoFormatInfo, flags)
    ParcelUtils.writeLazyValue(dest, metadata, flags)
  }

  protected constructor(dest: Parcel) {
    // The ordinal must be within SOURCE_TYPE, and the read order mirrors writeToParcel. Header
    // keys and values must be non-null.
    sourceType = SOURCE_TYPE.values()[dest.readInt()]
    resourceId = dest.readInt()
    uri = UriUtils.fromParcelUri(dest.readParcelable<Uri>(Uri::class.java.classLoader!!))
    val headerSize = dest.readInt()
    for (i in 0 until headerSize) {
      headers[dest.readString()!!] = dest.readString()!!
    }
    ParcelUtils.readLazyValue(dest, videoFormatInfo, FormatInfo::class.java.classLoader!!)
    ParcelUtils.readLazyValue(dest, metadata, Metadata::class.java.classLoader!!)
  }

  companion object {
    private const val KEY_ROTATION = "rotation-degrees"

    @JvmField
    val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
      override fun createFromParcel(source: Parcel): VideoSource = VideoSource(source)
      override fun newArray(size: Int): Array<VideoSource?> = arrayOfNulls(size)
    }

    private val resources: Resources
      get() = AppContext.getAppResource()

    @JvmStatic
    fun create(file: File): VideoSource {
      return VideoSource(Uri.fromFile(file))
    }

    /**
     * Creates a [VideoSource] from a given [android.net.Uri]
     */
    @JvmStatic
    @JvmOverloads
    fun create(uri: Uri, headers: Map<String, String>? = null): VideoSource {
      // The scheme is compared case-insensitively. Such URIs describe a composition through the
      // width, height and fps query parameters, and each one is required.
      return if ("VESDK".equals(uri.scheme?.uppercase(Locale.ROOT))) {
        createComposition(
            UriUtils.getIntQueryParameter(uri, "width") ?: throw RuntimeException("Empty Source URI has not width parameter"),
            UriUtils.getIntQueryParameter(uri, "height") ?: throw RuntimeException("Empty Source URI has not height parameter"),
            UriUtils.getIntQueryParameter(uri, "fps") ?: throw RuntimeException("Empty Source URI has not fps parameter")
        )
      } else {
        VideoSource(uri, headers)
      }
    }

    /**
     * Creates a [VideoSource] from a given resource id.
     * @param resourceId
     */
    @JvmStatic
    fun create(resourceId: Int): VideoSource {
      return VideoSource(resourceId)
    }

    /**
     * This Function will return a [VideoSource] with a specific width, height and frame rate,
     * which has a "video/composition" [MediaFormat] and no media data.
     *
     * @param fps the frame rate of the format
     */
    @JvmStatic
    fun createComposition(width: Int, height: Int,
                          fps: Int = DEFAULT_FPS.roundToInt()): VideoSource {
      // Rotation is set explicitly to 0, so parseFormatInfo reads 0 rather than falling back to
      // its default.
      val mediaFormat = MediaFormat.createVideoFormat("video/composition", width, height).apply {
        setInteger(MediaFormat.KEY_FRAME_RATE, fps)
        setInteger(KEY_ROTATION, 0)
      }
      return VideoSource(mediaFormat)
    }

    /**
     * Creates a [FormatInfo] from a given [MediaFormat].
     * @param videoFormat the original [MediaFormat]
     * @param trackIndex to tack this [MediaFormat] if is a real video source
     */
    fun parseFormatInfo(videoFormat: MediaFormat, trackIndex: Int): FormatInfo {

      val width = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_WIDTH, 0)
      val height = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_HEIGHT, 0)
      val cropTop = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_CROP_TOP, 0)
      val cropLeft = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_CROP_LEFT, 0)
      // The crop right and bottom keys are inclusive pixel coordinates, turned here into margins.
      // For example, width 1920 with crop-right 1919 gives a cropRight of 0.
      val cropRight = width -
          (MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_CROP_RIGHT, 0) + 1)
      val cropBottom = height -
          (MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_CROP_BOTTOM, 0) + 1)

      val mimeType = MediaFormats.getStringOrDefault(videoFormat, MediaFormat.KEY_MIME, "UNKNOWN")
      // The frame rate defaults to 30 when the key is absent.
      val fps = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_FRAME_RATE, 30).toDouble()
      val durationInUs = MediaFormats.getLongOrDefault(videoFormat, MediaFormat.KEY_DURATION, 0)
      // The interval is clamped to at least 1 s, e.g. 1 becomes 1_000_000 us.
      val keyFrameIntervalInSeconds =
          MathUtils.atLeast(MediaFormats.getLongOrDefault(videoFormat, MediaFormat.KEY_I_FRAME_INTERVAL, 1), 1)
      val keyFrameIntervalInUs = TimeUnitConverter.convert(
          keyFrameIntervalInSeconds,
          TimeUnit.SECONDS, TimeUnit.MICROSECONDS
      )

      // bufferSize is double the max input size, so the default of 32 KiB gives 65536. native
      // halves it again.
      return FormatInfo(
          rotation = MediaFormats.getIntOrDefault(videoFormat, KEY_ROTATION, 0),
          width = width,
          height = height,
          mimeType = mimeType,
          bufferSize = MediaFormats.getIntOrDefault(videoFormat, MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024) * 2,
          trackIndex = trackIndex,
          frameRate = fps,
          durationInUs = durationInUs,
          keyFrameIntervalInUs = keyFrameIntervalInUs,
          format = videoFormat,
          cropTop = cropTop,
          cropLeft = cropLeft,
          cropRight = cropRight,
          cropBottom = cropBottom
      )
    }

    /**
     * This method takes an initialised [MediaExtractor] as its parameter,
     * the media extractor has to be initialised with a data source.
     * It will return the [FormatInfo] of the first video track that was found on the [MediaExtractor].
     * Note: If the [MediaExtractor] has no "video track" it will return a null [FormatInfo]
     * @param extractor The initialised media extractor that has to be read
     */
    fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
      // Search for the first video track
      for (i in 0 until extractor.trackCount) {
        val currentFormat = extractor.getTrackFormat(i)
        val mime = currentFormat.getString(MediaFormat.KEY_MIME)
        if (mime != null) {
          // The first video track wins, the same choice createMediaExtractor makes, so trackIndex
          // agrees between the two.
          if ((mime.startsWith("video/"))) {
            return VideoSource.parseFormatInfo(currentFormat, i)
          }
        }
      }

      return null
    }

    /**
     * Return the start of the frame at [frameRate] that contains the duration, in nanoseconds.
     * @param durationInNano The initial duration inside the frame
     * @param frameRate the reference frame rate
     */
    fun durationSnapToFrame(durationInNano: Long, frameRate: Double): Long {
      // Converts to a frame index and back, which gives the start time of that frame.
      return framesDurationInNano(durationInNanoToFrame(durationInNano, frameRate), frameRate)
    }

    /**
     * Return the Frame for the duration in nanoseconds at [frameRate]
     * @param durationInNano The initial duration inside the frame
     * @param frameRate the reference frame rate
     * @return the index of the frame that contains the duration
     */
    fun durationInNanoToFrame(durationInNano: Long, frameRate: Double): Int {
      // For example, 500_000_000 ns at 30 fps gives 15_000_000_000, which read as seconds is frame
      // 15. The product is a Double, so it cannot overflow a Long before rounding.
      return TimeUnitConverter.convert((durationInNano * frameRate).roundToLong(),
          TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
    }

    /**
     * Return the duration in nanoseconds of a number of frames at [frameRate].
     * If you want the start of the frame of a duration use [durationSnapToFrame] with the duration inside this frame.
     * @param frames The number of frames
     * @param frameRate the reference frame rate
     */
    fun framesDurationInNano(frames: Int, frameRate: Double): Long {
      // For example, 15 frames at 30 fps gives 15_000_000_000 / 30 = 500_000_000 ns.
      return (TimeUnitConverter.convertInt(frames, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate).roundToLong()
    }

    const val DEFAULT_FPS = 60.0
  }
}
