package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * The drawing area of a GL surface: [setSize] makes the viewport cover the whole surface.
 */
class GlCanvas2 {
  var width = 0
    private set
  var height = 0
    private set

  fun setSize(width: Int, height: Int) {
    this.width = width
    this.height = height
    GLES20.glViewport(0, 0, width, height)
  }
}
