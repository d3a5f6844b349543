/*
 * Draws a crop mask over the source texture. The mask's center and radius come from the crop
 * rectangle of the current transformation, and its shape uses the image rectangle shown in the
 * editor. The pass runs only when the current crop aspect enables a mask. On top of that, the
 * render must be a preview, or the aspect must ask for the mask on export. In every other case the
 * source texture passes through. The result is drawn into a frame buffer texture sized to the
 * source.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import delegates.GlObjectFactory
import transform.FrameRect
import glprograms.GlProgramCropMask
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.RenderRequest
import yj.TextureRequestPool
import textures.GlFrameBufferTexture
import textures.RenderTarget
import kotlin.math.min

/**
 * GlOperation that renders a crop mask over the source texture, depending on the current
 * crop aspect of the [TransformSettings].
 */
internal class RoxCropMaskOperation : RoxGlOperation() {

  //region Programs
  private val cropMaskProgram: GlProgramCropMask by GlObjectFactory { GlProgramCropMask() }
  //endregion

  //region Managed States
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  /**
   * Supplies the on-screen image rectangle that the mask shape is mapped against.
   */
  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  //endregion

  //region Operation
  private val frameBufferTexture: GlFrameBufferTexture by GlObjectFactory { GlFrameBufferTexture().also { it.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) } }

  //region Do Operation
  /**
   * The method that does the GlOperation.
   *
   * @param requested the render request.
   */
  override fun doOperation(requested: RenderRequest): RenderTarget? {
    val request = TextureRequestPool.obtain(requested)
    val sourceTexture = requestSourceAsTexture(request)
    request.recycle()

    val cropAspect = transformSettings.currentAspect
    // In a non-preview render, the mask is drawn only when the aspect's shouldExportWithCropMask
    // flag is set.
    val haveCropAspect = cropAspect.isCropMaskEnabled &&
      (cropAspect.shouldExportWithCropMask || requested.isPreviewMode())

    // The source passes through unchanged when no mask applies.
    if (!haveCropAspect) {
      return sourceTexture
    }
    // The crop rectangle is computed for this request's own transformation, so preview and export
    // each get their own geometry.
    val cropSize = transformSettings.computeCropRectForTransformation(requested.transformation)
    // Taken from a pool and recycled after drawing, so it must not be kept past this method.
    val viewFrameRect = FrameRect.obtain(showState.imageRectF)
    val cx = cropSize.centerX()
    val cy = cropSize.centerY()
    // Half the shorter crop side, less half a pixel; an 800 by 600 crop gives 299.5 centered on
    // the crop rectangle.
    val radius = min(cropSize.width, cropSize.height) / 2f - 0.5f

    frameBufferTexture.apply {
      adjustSizeTo(sourceTexture)

      try {
        startRecord(true, 0)
        // The program is told the source texture's type before drawing so it can sample it
        // correctly.
        cropMaskProgram.setTextureType(sourceTexture.textureType)

        // The inner block records and draws into the same frame buffer texture. Its finally stops
        // that recording before the outer finally stops the outer one.
        frameBufferTexture.apply {
          try {
            startRecord(true, 0)
            cropMaskProgram.apply {
              useProgram()
              // textureWidth and textureHeight here are the frame buffer's, already matched to the
              // source size above.
              setShape(requested.region, viewFrameRect, textureWidth, textureHeight)
              setMaskColor(transformSettings.cropMaskColor)
              setTextureSize(textureWidth, textureHeight)
              setRadius(radius)
              setSmoothness(1f)
              setCenter(cx, cy)
              setImage(sourceTexture)

              draw()
            }
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            stopRecord()
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        stopRecord()
      }
    }
    // Returned to its pool only after drawing has used it.
    viewFrameRect.recycle()

    return frameBufferTexture
  }
  //endregion

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  //region Memory Consumption
  override val estimatedMemoryConsumptionFactor: Float = 1f
  //endregion
  //endregion
}
