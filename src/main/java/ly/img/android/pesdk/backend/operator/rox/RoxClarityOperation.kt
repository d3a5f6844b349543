/*
 * Applies the clarity value from the color adjustment settings as one shader pass into a frame
 * buffer texture. A clarity of exactly zero returns the source texture unchanged. Otherwise the
 * clarity value drives three things: the program's intensity, a texel size taken from the request
 * dimensions, and a color matrix that lowers saturation and raises contrast in proportion to it.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import delegates.GlObjectFactory
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixHelper
import programs.GlProgramClarity
import render.RenderRequest
import yj.TextureRequestPool
import textures.GlFrameBufferTexture
import textures.RenderTarget

/**
 * GlOperation that apply [ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings]
 */
internal class RoxClarityOperation : RoxGlOperation() {

  override fun flagAsDirty() = super.flagAsDirty()

  //region Memory Consumption
  override val estimatedMemoryConsumptionFactor: Float = 1f
  //endregion

  //region Programs
  private val clarityProgram: GlProgramClarity by GlObjectFactory { GlProgramClarity() }
  //endregion

  //region Managed States
  private val settings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }
  //endregion

  //region Operation
  private val frameBufferTexture: GlFrameBufferTexture by GlObjectFactory { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }

  /**
   * Reused across renders and reset before each use, so no matrix is allocated per frame.
   */
  private val colorMatrix = ColorMatrix()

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

    // Exact float comparison: any non-zero clarity, however small, still runs the shader pass.
    if (settings.clarity == 0F) {
      return sourceTexture
    }

    frameBufferTexture.apply {
      adjustSizeTo(sourceTexture)

      try {
        startRecord(true, 0)

        // Inside this block, this@with is the clarity value itself.
        with(settings.clarity) {
          clarityProgram.apply {
            useProgram()
            setImage(sourceTexture)
            // The size of one pixel in texture coordinates comes from the requested size, e.g. a
            // width of 1000 gives 0.001.
            setTexelSize(1.0f / requested.width, 1.0f / requested.height)
            setIntensity(this@with)

            colorMatrix.apply {
              reset()
              // Clarity 1 gives saturation -0.3 and contrast 0.1; clarity -1 flips both to 0.3 and
              // -0.1.
              postConcat(ColorMatrixHelper.saturationMatrix(-0.3F * this@with))
              postConcat(ColorMatrixHelper.contrastMatrix(0.1F * this@with))
            }

            setColorMatrix(colorMatrix)

            draw()
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        stopRecord()
      }
    }

    return frameBufferTexture
  }
  //endregion
  //endregion
}
