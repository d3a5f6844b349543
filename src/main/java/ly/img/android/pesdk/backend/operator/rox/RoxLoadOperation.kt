package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import textures.RenderTarget

/**
 * The start of the chains: the loaded image, at the size that the request asks for, as a texture.
 */
class RoxLoadOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor: Float = 1f

  private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

  private val texture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }

  override fun doOperation(requested: RenderRequest): RenderTarget? {
    val source = loadState.imageSource ?: return null
    // A request without a region asks for the whole image as the stage shows it.
    val width = if (requested.region.isEmpty) showState.imageRect.width() else requested.width
    val height = if (requested.region.isEmpty) showState.imageRect.height() else requested.height
    val bitmap = if (width > 0 && height > 0) source.getBitmap(width, height, true) else source.bitmap
    bitmap ?: return null
    texture.setBitmap(bitmap)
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
