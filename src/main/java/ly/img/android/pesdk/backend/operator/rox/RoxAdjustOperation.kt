/*
 * Applies the color adjustment settings to the incoming texture with a single shader pass.
 * doOperation gets the source texture through a pooled request. If the settings report no
 * adjustments, it returns that texture unchanged. Otherwise it draws into a frame buffer texture
 * of the same size. Blacks, whites, temperature, gamma, shadow and highlight go to the program as
 * single values. Exposure, saturation, contrast and brightness are folded into one color matrix by
 * applyAdjustments.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import delegates.GlObjectFactory
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixHelper
import programs.GlProgramAdjust
import render.RenderRequest
import yj.TextureRequestPool
import textures.GlFrameBufferTexture
import textures.RenderTarget

/**
 * GlOperation that apply [ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings]
 */
internal class RoxAdjustOperation : RoxGlOperation() {

  override fun flagAsDirty() = super.flagAsDirty()

  //region Memory Consumption
  override val estimatedMemoryConsumptionFactor: Float = 1f
  //endregion

  //region Programs
  private val adjustProgram: GlProgramAdjust by GlObjectFactory { GlProgramAdjust() }
  //endregion

  //region Managed States
  private val settings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }
  //endregion

  //region Operation
  private val frameBufferTexture: GlFrameBufferTexture by GlObjectFactory { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }

  /**
   * Reused for every render; applyAdjustments resets it to identity first, so values from an
   * earlier frame never carry over.
   */
  private val colorMatrix = ColorMatrix()

  //region Do Operation
  /**
   * The method that does the GlOperation.
   *
   * @param requested the render request.
   */
  override fun doOperation(requested: RenderRequest): RenderTarget? {
    // The pooled request is recycled as soon as the source texture is fetched, so it must not be
    // read after the next lines.
    val request = TextureRequestPool.obtain(requested)
    val sourceTexture = requestSourceAsTexture(request)
    request.recycle()

    // Skipping the pass returns the source texture itself and leaves the frame buffer texture
    // untouched.
    if (!settings.hasAdjustments()) {
      return sourceTexture
    }

    frameBufferTexture.apply {
      adjustSizeTo(sourceTexture)

      // The finally block ends recording even when a setter or draw throws, so the frame buffer is
      // never left bound.
      try {
        startRecord(true, 0)

        adjustProgram.apply {
          useProgram()
          setImage(sourceTexture)
          setBlacks(settings.blacks)
          setWhites(settings.whites)
          setTemperature(settings.temperature)
          setGamma(settings.gamma)
          setShadow(settings.shadow)
          setHighlight(settings.highlight)
          setColorMatrix(applyAdjustments(settings, colorMatrix))

          draw()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        stopRecord()
      }
    }

    return frameBufferTexture
  }

  /**
   * Each postConcat makes the new matrix act after the ones already added. Colors therefore get
   * exposure first, then saturation, then contrast, and brightness last. Reordering these calls
   * changes the output. The passed matrix is mutated and returned.
   */
  fun applyAdjustments(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
    colorMatrix.reset()

    val exposure = settings.exposure
    val contrast = settings.contrast
    val saturation = settings.saturation
    val brightness = settings.brightness

    colorMatrix.postConcat(ColorMatrixHelper.exposureMatrix(exposure))
    colorMatrix.postConcat(ColorMatrixHelper.saturationMatrix(saturation))
    colorMatrix.postConcat(ColorMatrixHelper.contrastMatrix(contrast))
    colorMatrix.postConcat(ColorMatrixHelper.brightnessMatrix(brightness))

    return colorMatrix
  }

  //endregion
  //endregion
}
