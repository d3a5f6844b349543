package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.util.concurrent.TimeUnit
import render.RenderRequest
import textures.RenderTarget

/**
 * The start of the chains: the loaded image, or the video's (or composition's) frame at its current
 * time, at the size that the request asks for, as a texture.
 */
class RoxLoadOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f

  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val composition by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }

  private val texture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }

  /** The size of the image in [texture], or 0 while it must be read again. */
  private var loadedWidth = 0
  private var loadedHeight = 0
  private var loadedTime = -1L

  /** The source changed: the next render reads it again. */
  override fun flagAsDirty() {
    loadedWidth = 0
    loadedHeight = 0
    super.flagAsDirty()
  }

  override fun doOperation(requested: RenderRequest): RenderTarget? {
    val video = loadState.videoSource
    val time = if (video != null) videoState.currentTime else -1L
    // A request without a region asks for the whole image as the stage shows it.
    val width = if (requested.region.isEmpty) showState.imageRect.width() else requested.width
    val height = if (requested.region.isEmpty) showState.imageRect.height() else requested.height
    // The first operation of a chain never caches, so the image read last is kept while the size
    // (and a video's time) stays.
    if (width == loadedWidth && height == loadedHeight && time == loadedTime && width > 0) return texture
    // A video gives its frame at the current time, from the composition's clip that plays then.
    val source = loadState.imageSource ?: video?.let { loaded ->
      val clip = composition.withLock { composition.videoClips.lastOrNull { it.timelineStart <= time } }
      ImageSource.create(clip?.videoSource ?: loaded, TimeUnit.NANOSECONDS.toMillis(clip?.calcAudioTime(time) ?: time).toInt())
    } ?: return null
    val bitmap = if (width > 0 && height > 0) source.getBitmap(width, height, true) else source.bitmap
    bitmap ?: return null
    texture.setBitmap(bitmap)
    loadedWidth = width
    loadedHeight = height
    loadedTime = time
    if (requested.isPreviewMode) {
      previewTexture = texture
    }
    return texture
  }

  companion object {
    @Volatile
    private var previewTexture: GlImageTexture? = null

    /** The texture of the last preview load, or null before the first. */
    @JvmStatic
    fun getPreviewTexture(): GlImageTexture? = previewTexture
  }
}
