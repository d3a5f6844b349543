/*
 * Draws the overlay image chosen in OverlaySettings over the photo with OpenGL. Each canvas draw
 * computes the crop rect for the request, sizes the overlay against it with calculateFittedRect,
 * loads the bitmap into a texture when needed, then draws it clipped to the crop with the
 * settings' opacity and blend mode. Preview draws reuse the loaded texture until bitmapUpdated is
 * cleared by glSetup or resetOverlayBitmap. Final renders reload it every time. Touch handling and
 * UI drawing are disabled.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.CanvasLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.PooledMotionEvent
import programs.GlProgramLayerDraw
import render.RenderRequest
import ly.img.android.opengl.textures.GlImageTexture
import textures.RenderTarget
import transform.FrameRect
import transform.TransformSource

open class OverlayLayer(stateHandler: StateHandler, private val settings: OverlaySettings) :
  CanvasLayer(stateHandler) {

  private val transformSettings: TransformSettings by lazy {
    stateHandler.getStateModel(TransformSettings::class.java)
  }

  private val scissor by SetupInit { GlScissor() }
  private val layerRect by SetupInit { GlLayerRect() }
  private val overlayTexture by SetupInit { GlImageTexture.LINEAR() }
  private val programLayerDraw by SetupInit { GlProgramLayerDraw() }

  /**
   * True once the texture holds a bitmap loaded for preview; while true, preview draws skip
   * loading.
   */
  private var bitmapUpdated = false

  init {
    willDrawUi = false
  }


  private fun loadBitmap(renderRequest: RenderRequest, overlayRect: FrameRect) {
    val overlay = settings.overlayAsset
    if (overlay != OverlayAsset.NONE) {
      val imageSource = overlay.overlaySource
      // Preview loads at the request size, while a final render loads only the part of the overlay
      // rect that falls in the requested region.
      val bitmap = if (renderRequest.isPreviewMode()) {
        imageSource.getBitmap(renderRequest.width, renderRequest.height, false)
          ?: BitmapUtils.createEmptyBitmap()
      } else imageSource.getBitmap(overlayRect, renderRequest.region) ?: BitmapUtils.EMPTY_BITMAP

      overlayTexture.setBitmap(bitmap)
      bitmapUpdated = true
      // Asks for another draw so the newly loaded texture is shown.
      render()
    }
  }

  /** Marks the overlay bitmap as outdated so it is loaded again on the next render. */
  protected fun resetOverlayBitmap() {
    bitmapUpdated = false
    render()
  }

  protected fun refreshOverlay() {
    render()
  }

  override fun glSetup(): Boolean {
    super.glSetup()
    // A fresh GL setup gets new textures, so the bitmap must be loaded again.
    bitmapUpdated = false
    return true
  }

  override fun setImageRect(rect: Rect) {
  }

  override fun onDrawUI(canvas: Canvas) {
  }

  override fun shouldDrawLayer(): Boolean {
    return OverlayAsset.NONE != settings.overlayAsset
  }

  override fun onDrawCanvas(requested: RenderRequest, renderTarget: RenderTarget?) {
    val source = TransformSource.pool.acquire()
    val overlay = settings.overlayAsset
    if (overlay != OverlayAsset.NONE) {
      val cropRect = transformSettings.computeCropRectForTransformation(requested.transformation)
      // The source first takes the crop rect, then the fitted overlay rect below.
      source.matrixRect.set(cropRect)
      source.setRect(cropRect)
      val overlaySize = overlay.overlaySource.size
      val rect = calculateFittedRect(cropRect, overlaySize.width, overlaySize.height)

      source.matrixRect.set(rect)
      source.setRect(rect)


      val frameRect = requested.region
      // A final render always reloads and maps the bitmap onto the whole region. A preview keeps
      // the cached texture and places it at the fitted rect.
      val overlayRect = if (!requested.isPreviewMode()) {
        loadBitmap(requested, rect)
        frameRect
      } else {
        if (!bitmapUpdated) {
          loadBitmap(requested, rect)
        }
        rect
      }

      // Clips drawing to the crop area so a fitted rect larger than the crop does not spill past
      // it.
      scissor.setRects(cropRect, frameRect)
      scissor.begin()

      layerRect.setInputRect(overlayRect, contextRect = frameRect)
      layerRect.setOutputRect(overlayRect, contextRect = frameRect)
      layerRect.setProgramLayerDraw(programLayerDraw)

      programLayerDraw.setTexture(overlayTexture)
      programLayerDraw.setOpacity(settings.opacity)
      programLayerDraw.setMode(settings.blendMode)
      programLayerDraw.setRenderTarget(renderTarget)
      layerRect.begin()
      layerRect.end()
      scissor.end()

      scissor.end()
    }
    // Recycled on both paths, since it is acquired before the NONE check.
    source.recycle()
  }

  override fun doRespondOnClick(event: PooledMotionEvent): Boolean {
    return false
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  override fun onMotionEvent(event: PooledMotionEvent) = Unit

  companion object {

    /**
     * Calculate a FrameRect with the image ratio that fits the given one.
     */
    fun calculateFittedRect(contextRect: FrameRect, width: Int, height: Int): FrameRect {
      val rect = FrameRect.obtainEmpty()
      // When the image is narrower than the context, it scales to the context width, otherwise to
      // its height, so the result covers the context from its top-left corner. For example, a
      // 400x400 image in a 1000x500 context gives a scale of 0.4 and a 1000x1000 rect.
      val scale =
        (if (width.toFloat() / height < contextRect.aspectRatio) width / contextRect.width() else height / contextRect.height())
      rect.top = contextRect.top
      rect.left = contextRect.left
      rect.right = contextRect.left + width / scale
      rect.bottom = contextRect.top + height / scale
      return rect
    }
  }
}
