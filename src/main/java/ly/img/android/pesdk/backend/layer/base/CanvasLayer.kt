/*
 * Draws a layer through OpenGL and redoes its setup after the GL context is lost. Each drawLayer
 * call reruns the setup blocks when needSetup is set, then calls glSetup until it succeeds. Only
 * after that does it draw the render target, when showState has flag 16 and a target is given, and
 * then call onDrawCanvas.
 */
package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import app.settings.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlResource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import textures.RenderTarget

/**
 * Base class of layers that draw onto a [RenderTarget].
 *
 */
abstract class CanvasLayer(stateHandler: StateHandler) :
  GlLayerBase(stateHandler) {

  private var canvas: GlRect? = null
  private var mesh: GlProgramShapeDraw? = null
  /**
   * Its onRebound and onRelease set needSetup and needBlocksInit, so the next drawLayer reruns the
   * setup blocks and glSetup.
   */
  private var glContextDestroyDetectionDummy: GlResource? = null

  override fun glSetup(): Boolean {
    canvas = GlRect(GlRect.DEFAULT_VERTICES, true)
    mesh = GlProgramShapeDraw()
    return true
  }

  private var isIncomplete = false
  private var needSetup = true
  private var needBlocksInit = true

  /**
   * Runs the pending setup and draws the layer. Returns `false` while the setup is not done.
   */
  fun drawLayer(requested: RenderRequest, renderTarget: RenderTarget?): Boolean {
    isIncomplete = false
    if (needSetup) {
      needSetup = false
      needBlocksInit = true
      glContextDestroyDetectionDummy = object : GlResource() {
        override fun onRebound() {
          super.onRebound()
          needSetup = true
          needBlocksInit = true
        }

        override fun onRelease() {
          needSetup = true
          needBlocksInit = true
        }
      }
      for (setupBlock in setupBlocks) {
        setupBlock.invokeInitializer()
      }
    }
    if (needBlocksInit) {
      // If glSetup returns false, needBlocksInit stays set, so drawLayer returns false and tries
      // again on the next call.
      needBlocksInit = !glSetup()
    }
    if (!needBlocksInit) {
      if (showState.hasFlag(16) && renderTarget != null) {
        canvas!!.enable(mesh!!)
        mesh!!.setUniformImage(renderTarget)
        // Four vertices drawn as a triangle strip cover the rect with the render target's image.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        canvas!!.disable()
      }
      onDrawCanvas(requested, renderTarget)

      return !isIncomplete
    }

    return false
  }

  abstract fun shouldDrawLayer(): Boolean

  protected abstract fun onDrawCanvas(requested: RenderRequest, renderTarget: RenderTarget?)
}
