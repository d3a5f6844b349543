package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20

/**
 * Limits drawing to a rect: between [begin] and [end] only pixels inside it are touched. The rect
 * is given inside a region that the viewport shows; without a region it is in viewport pixels,
 * and without a rect the whole viewport is drawn.
 */
class GlScissor {
  private val rect = RectF()
  private var region: RectF? = null
  private var flipped = false
  private var hasRect = false
  private val viewport = IntArray(4)

  @JvmOverloads
  fun setRects(rect: RectF, region: RectF? = null, flipped: Boolean = false) {
    this.rect.set(rect)
    this.region = region?.let { RectF(it) }
    this.flipped = flipped
    hasRect = true
  }

  fun begin() {
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
    val (x, y, width, height) = viewport
    if (!hasRect) {
      GLES20.glScissor(x, y, width, height)
    } else {
      val region = region ?: RectF(0f, 0f, width.toFloat(), height.toFloat())
      val scaleX = width / region.width()
      val scaleY = height / region.height()
      val left = x + (rect.left - region.left) * scaleX
      val right = x + (rect.right - region.left) * scaleX
      // GL counts rows from the bottom, unless the target is flipped.
      val bottom = if (flipped) y + (rect.top - region.top) * scaleY else y + height - (rect.bottom - region.top) * scaleY
      val top = bottom + rect.height() * scaleY
      GLES20.glScissor(
        Math.round(left), Math.round(bottom),
        Math.round(right - left).coerceAtLeast(0), Math.round(top - bottom).coerceAtLeast(0)
      )
    }
    GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
  }

  fun end() {
    GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
  }
}
