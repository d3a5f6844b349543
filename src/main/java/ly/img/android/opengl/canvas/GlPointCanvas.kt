package ly.img.android.opengl.canvas

import android.graphics.Bitmap
import android.opengl.GLES20
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.utils.VertexList
import java.nio.FloatBuffer

/**
 * Draws a dab image at each of a list of points, as GL point sprites. The points are given in
 * 0..1 of the target buffer.
 */
class GlPointCanvas : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {
  private var vertexBuffer: FloatBuffer = floatBuffer(FloatArray(0))
  private var pointCount = 0
  private val dabTexture = GlImageTexture.LINEAR()
  private var dab: Bitmap? = null

  fun setVertices(vertices: VertexList) {
    vertexBuffer = floatBuffer(vertices.toArray())
    pointCount = vertices.size()
  }

  /** Uses the program with [dab] as the image of each point, as large as the image. */
  fun enable(dab: Bitmap) {
    useProgram()
    if (dab !== this.dab) {
      this.dab = dab
      dabTexture.setBitmap(dab)
    }
    setUniformTexture("u_image", dabTexture)
    setUniform("u_pointSize", dab.width.toFloat())
    val position = getAttribute(ATTRIBUTE_POSITION)
    GLES20.glEnableVertexAttribArray(position)
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer.rewind())
  }

  fun drawPoints() {
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount)
  }

  fun disable() {
    GLES20.glDisableVertexAttribArray(getAttribute(ATTRIBUTE_POSITION))
  }

  private companion object {
    const val VERTEX_SHADER = """
attribute vec2 a_position;
uniform float u_pointSize;
void main() {
  gl_Position = vec4(a_position * 2.0 - 1.0, 0.0, 1.0);
  gl_PointSize = u_pointSize;
}
"""
    const val FRAGMENT_SHADER = """
precision mediump float;
uniform SAMPLER u_image;
void main() {
  gl_FragColor = texture2D(u_image, gl_PointCoord);
}
"""
  }
}
