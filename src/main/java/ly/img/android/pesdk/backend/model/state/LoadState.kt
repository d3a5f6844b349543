package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import geometry.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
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

  /** The video source, null for an image or broken source. */
  var videoSource: VideoSource? = null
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
    var video: VideoSource? = null
    var size = ImageSize.EMPTY
    if (uri != null) {
      val source = ImageSource.create(uri)
      if (source.isSupportedImage) {
        type = SourceType.IMAGE
        image = source
        size = source.size
      } else {
        val candidate = VideoSource.create(uri)
        val info = try {
          candidate.fetchFormatInfo()
        } catch (e: Exception) {
          null
        }
        if (info != null) {
          type = SourceType.VIDEO
          video = candidate
          size = info.rotatedSize
          getStateModel(VideoState::class.java).duration = info.durationInNano
        } else {
          type = SourceType.BROKEN
        }
      }
    }
    sourceUri = uri
    sourceType = type
    imageSource = image
    videoSource = video
    imageSize = size
    loaded = true
    isLoading = false
    dispatchEvent("LoadState.SOURCE_INFO")
  }
}
