package ly.img.android.pesdk.backend.model.state

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import app.AppContext
import geometry.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * What the source of [LoadSettings] is: its kind and size, read on first use and again each time
 * the source changes ("LoadSettings.SOURCE"); "LoadState.SOURCE_INFO" follows each read.
 */
class LoadState : ImglyState() {

  enum class SourceType {
    UNKNOWN,
    BROKEN,
    IMAGE,
    VIDEO
  }

  @Volatile
  private var loaded = false

  @Volatile
  var isLoading = false
    private set

  var sourceUri: Uri? = null
    get() = ensureLoaded().let { field }
    private set

  var sourceType = SourceType.UNKNOWN
    get() = ensureLoaded().let { field }
    private set

  /** The image source, null for a video or broken source. */
  var imageSource: ImageSource? = null
    get() = ensureLoaded().let { field }
    private set

  /** The size of the image or of the video frames. */
  var imageSize: ImageSize = ImageSize.EMPTY
    get() = ensureLoaded().let { field }
    private set

  private fun ensureLoaded() {
    if (!loaded) load()
  }

  /**
   * Reads the kind and size of the current source.
   */
  @Synchronized
  fun load() {
    isLoading = true
    val uri = getStateModel(LoadSettings::class.java).source
    var type = SourceType.UNKNOWN
    var image: ImageSource? = null
    var size = ImageSize.EMPTY
    if (uri != null) {
      val source = ImageSource.create(uri)
      if (source.isSupportedImage) {
        type = SourceType.IMAGE
        image = source
        size = source.size
      } else if (isVideo(uri)) {
        type = SourceType.VIDEO
        size = videoSize(uri)
      } else {
        type = SourceType.BROKEN
      }
    }
    sourceUri = uri
    sourceType = type
    imageSource = image
    imageSize = size
    loaded = true
    isLoading = false
    dispatchEvent("LoadState.SOURCE_INFO")
  }

  private fun isVideo(uri: Uri): Boolean {
    val type = AppContext.get().contentResolver.getType(uri)
      ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
    return type?.startsWith("video/") == true
  }

  private fun videoSize(uri: Uri): ImageSize {
    val retriever = MediaMetadataRetriever()
    return try {
      retriever.setDataSource(AppContext.get(), uri)
      val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
      val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
      val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0
      ImageSize(intArrayOf(width, height), rotation)
    } catch (e: RuntimeException) {
      ImageSize.EMPTY
    } finally {
      retriever.release()
    }
  }
}
