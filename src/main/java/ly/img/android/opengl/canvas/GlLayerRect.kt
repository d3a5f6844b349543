package ly.img.android.opengl.canvas

import android.graphics.RectF
import programs.GlProgramLayerDraw

/**
 * A [GlRect] that draws a layer over the render target: the output rect places the layer, the
 * input rect tells the program where the target below lies, both inside a context region.
 */
class GlLayerRect : GlRect(false) {
  private var programLayerDraw: GlProgramLayerDraw? = null

  fun setOutputRect(rect: RectF, contextRect: RectF) {
    setShape(rect, contextRect)
  }

  /** The texture coordinates of the target below, taken from [rect] inside [contextRect]. */
  fun setInputRect(rect: RectF, contextRect: RectF) {
    val coords = floatArrayOf(
      rect.left, rect.bottom,
      rect.right, rect.bottom,
      rect.left, rect.top,
      rect.right, rect.top
    )
    MAPPER.transformCoords(coords, contextRect)
    setContextCoords(coords)
  }

  fun setProgramLayerDraw(program: GlProgramLayerDraw) {
    programLayerDraw = program
  }

  /** Draws the layer with the program set by [setProgramLayerDraw]. */
  fun begin() {
    val program = programLayerDraw ?: throw IllegalStateException("call setProgramLayerDraw first")
    enable(program)
    draw()
  }

  fun end() {
    disable()
  }
}
