package ly.img.android.pesdk.backend.operator.rox

import app.settings.GlProgramShapeDraw
import delegates.GlObjectFactory
import ly.img.android.opengl.canvas.GlRect
import render.RenderRequest
import textures.RenderTarget
import yj.RenderResult

/**
 * The base of the operations that render with GL: an operation returns its texture from
 * [doOperation] and sets up its GL objects in [glSetup]; this hands them on in the form that
 * [RoxOperation] asks for.
 */
abstract class RoxGlOperation : RoxOperation() {

  /** A full-frame quad, to copy a texture with [drawProgram]. */
  protected val glRect: GlRect by GlObjectFactory { GlRect(GlRect.DEFAULT_VERTICES, true) }

  /** The program that draws a texture unchanged. */
  protected val drawProgram: GlProgramShapeDraw by GlObjectFactory { GlProgramShapeDraw() }

  /**
   * Renders the operation for [requested]; returns the texture that holds the result, or null
   * for none.
   */
  protected abstract fun doOperation(requested: RenderRequest): RenderTarget?

  final override fun doOperation(requested: RenderRequest, result: RenderResult) {
    val texture = doOperation(requested)
    if (texture != null) {
      result.setTexture(texture)
    }
  }

  /**
   * Sets up the GL objects that do not change with the parameters. Returns false if that is not
   * possible yet.
   */
  protected open fun glSetup(): Boolean = true

  final override fun setup() {
    glSetup()
  }
}
