package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.egl.GlThread

/**
 * A quad drawn as a four-vertex triangle strip, with positions in GL clip space and texture
 * coordinates. It is placed with [setShape] (a rect inside the region the viewport shows) or
 * [setCoords], and drawn with the program that [enable] binds. [isStatic] is the usage hint of
 * its vertex buffer: true for shapes that rarely change.
 */
open class GlRect @JvmOverloads constructor(
  vertices: FloatArray = DEFAULT_VERTICES,
  private val isStatic: Boolean = true
) : GlResource() {

  constructor(isStatic: Boolean) : this(DEFAULT_VERTICES, isStatic)

  // Interleaved per vertex: x, y, u, v, context u, context v.
  private val data = FloatArray(4 * STRIDE)
  private var bufferHandle = 0
  private var dirty = true
  private var program: GlProgram? = null

  init {
    setCoords(vertices, DEFAULT_TEXTURE_COORDS)
  }

  /** Sets positions (clip space), texture coordinates and, for programs that read the target below, context coordinates. */
  @JvmOverloads
  fun setCoords(vertices: FloatArray, textureCoords: FloatArray, contextCoords: FloatArray = textureCoords) {
    for (i in 0 until 4) {
      data[i * STRIDE + 0] = vertices[i * 2]
      data[i * STRIDE + 1] = vertices[i * 2 + 1]
      data[i * STRIDE + 2] = textureCoords[i * 2]
      data[i * STRIDE + 3] = textureCoords[i * 2 + 1]
      data[i * STRIDE + 4] = contextCoords[i * 2]
      data[i * STRIDE + 5] = contextCoords[i * 2 + 1]
    }
    dirty = true
  }

  /**
   * Places [rect] (after [matrix], if given) inside [region], the area that the viewport shows.
   * [flipped] mirrors vertically, for targets whose first row is the top one.
   */
  @JvmOverloads
  fun setShape(rect: RectF, region: RectF, matrix: Matrix? = null, flipped: Boolean = false) {
    val points = floatArrayOf(
      rect.left, rect.bottom,
      rect.right, rect.bottom,
      rect.left, rect.top,
      rect.right, rect.top
    )
    matrix?.mapPoints(points)
    MAPPER.mapPoints(points, region)
    if (flipped) for (i in 1 until 8 step 2) points[i] = -points[i]
    for (i in 0 until 4) {
      data[i * STRIDE + 0] = points[i * 2]
      data[i * STRIDE + 1] = points[i * 2 + 1]
      data[i * STRIDE + 4] = (points[i * 2] + 1f) / 2f
      data[i * STRIDE + 5] = (points[i * 2 + 1] + 1f) / 2f
    }
    dirty = true
  }

  /** Sets only the context coordinates: where each vertex lies in the target below (0..1). */
  protected fun setContextCoords(coords: FloatArray) {
    for (i in 0 until 4) {
      data[i * STRIDE + 4] = coords[i * 2]
      data[i * STRIDE + 5] = coords[i * 2 + 1]
    }
    dirty = true
  }

  /** Makes [program] current and feeds this shape's vertices to it. */
  fun enable(program: GlProgram) {
    this.program = program
    program.useProgram()
    if (bufferHandle == 0) {
      val handles = IntArray(1)
      GLES20.glGenBuffers(1, handles, 0)
      bufferHandle = handles[0]
      dirty = true
    }
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle)
    if (dirty) {
      GLES20.glBufferData(
        GLES20.GL_ARRAY_BUFFER, data.size * 4, GlProgram.floatBuffer(data),
        if (isStatic) GLES20.GL_STATIC_DRAW else GLES20.GL_DYNAMIC_DRAW
      )
      dirty = false
    }
    attribute(program.getAttribute(GlProgram.ATTRIBUTE_POSITION), 0)
    attribute(program.getAttribute(GlProgram.ATTRIBUTE_TEXTURE_COORD), 2)
    attribute(program.getAttribute(GlProgram.ATTRIBUTE_CONTEXT_COORD), 4)
  }

  private fun attribute(location: Int, offset: Int) {
    if (location < 0) return
    GLES20.glEnableVertexAttribArray(location)
    GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, STRIDE * 4, offset * 4)
  }

  /** Draws the quad with the enabled program. */
  fun draw() {
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
  }

  fun disable() {
    program?.let {
      for (name in arrayOf(GlProgram.ATTRIBUTE_POSITION, GlProgram.ATTRIBUTE_TEXTURE_COORD, GlProgram.ATTRIBUTE_CONTEXT_COORD)) {
        val location = it.getAttribute(name)
        if (location >= 0) GLES20.glDisableVertexAttribArray(location)
      }
    }
    program = null
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
  }

  override fun onRelease() {
    if (bufferHandle != 0 && Thread.currentThread() is GlThread) {
      GLES20.glDeleteBuffers(1, intArrayOf(bufferHandle), 0)
    }
    bufferHandle = 0
    dirty = true
  }

  /** Maps stage points into the clip space or texture space of a region that the viewport shows. */
  class Mapper {
    /** Points in [region] to clip space (-1..1, y up). */
    fun mapPoints(points: FloatArray, region: RectF) {
      for (i in points.indices step 2) {
        points[i] = (points[i] - region.left) / region.width() * 2f - 1f
        points[i + 1] = 1f - (points[i + 1] - region.top) / region.height() * 2f
      }
    }

    /** Points in [region] to texture coordinates of a target showing it (0..1, v up). */
    fun transformCoords(coords: FloatArray, region: RectF) {
      for (i in coords.indices step 2) {
        coords[i] = (coords[i] - region.left) / region.width()
        coords[i + 1] = 1f - (coords[i + 1] - region.top) / region.height()
      }
    }
  }

  companion object {
    private const val STRIDE = 6

    /** The whole viewport, in triangle-strip order: bottom left, bottom right, top left, top right. */
    @JvmField
    val DEFAULT_VERTICES = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

    @JvmField
    val DEFAULT_TEXTURE_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

    @JvmField
    val MAPPER = Mapper()

    /** Scales texture coordinates in place, e.g. to the used part of a padded texture. */
    @JvmStatic
    fun setTexCoords(coords: FloatArray, scaleX: Float, scaleY: Float) {
      for (i in coords.indices step 2) {
        coords[i] *= scaleX
        coords[i + 1] *= scaleY
      }
    }
  }
}
