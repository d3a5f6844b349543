/*
 * Turns a TextChunk's recorded points into a smooth Path and stamps the brush along it at even
 * steps, either as GL point vertices (fillVertices) or directly on a Canvas (drawOnCanvas).
 * setChunk2 must run first, and the secondary constructor calls it. setupForGl must run before
 * prepareGl; without it, fillVertices computes vertices but draws nothing. rebuildPath appends
 * only the points added since its last call, and both drawing methods return the distance to
 * resume from, so callers can draw a growing stroke in slices.
 */
package textpath

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import paint.TextChunk
import gl.GlRenderer
import ly.img.android.opengl.canvas.GlPointCanvas
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.pesdk.utils.ImageTransformContext
import ly.img.android.pesdk.utils.VertexList
import textures.RenderTarget
import ly.img.android.pesdk.utils.MathUtils

class PathTextRenderer() {

  private var chunk: TextChunk? = null
  private var chunkContext: ImageTransformContext? = null
  private var glCanvas: GlPointCanvas? = null
  private var glRenderer: GlRenderer? = null
  private var brushRenderer: BrushPainter? = null
  /**
   * Index of the next chunk point to append to path; 0 means the path is empty, so the next build
   * starts with a moveTo.
   */
  private var chunkIndex: Int = 0

  constructor(chunk: TextChunk, relativeContext: ImageTransformContext) : this() {
    setChunk2(chunk, relativeContext)
  }

  private val vertices = VertexList()
  /**
   * Reused output buffer of positionAt, overwritten on each call.
   */
  private var pos = floatArrayOf(0F, 0F)
  private val tan = floatArrayOf(0F, 0F)
  private var path = Path()
  private var pathMeasure = PathMeasure()

  private val scratchPoint0 = floatArrayOf(0F, 0F)
  private val scratchPoint1 = floatArrayOf(0F, 0F)
  private val scratchPoint2 = floatArrayOf(0F, 0F)
  private val scratchPoint3 = floatArrayOf(0F, 0F)

  private fun positionAt(f: Float): FloatArray {
    pathMeasure.getPosTan(f, pos, tan)
    return pos
  }

  private fun pathLength() = pathMeasure.length


  /**
   * Adds at most limit[0] brush dots from distance startF on, transforms them by matrix and draws
   * them as GL points; returns the distance where the next dot would go.
   */
  @Synchronized
  fun fillVertices(matrix: Matrix, startF: Float, limit: IntArray): Float {
    rebuildPath()

    val chunkContext = this.chunkContext ?: throw RuntimeException("call setChunk(...) before use")
    val brushRenderer = this.brushRenderer ?: throw RuntimeException("call setChunk(...) before use")
    val chunk = this.chunk ?: throw RuntimeException("call setChunk(...) before use")

    var f = startF
    brushRenderer.prepare()

    val pathLength = pathLength()
    val spacing = chunk.brush.spacing
    val scale = chunkContext.toAbsoluteSize(1.0)
    val absoluteSpacing = chunkContext.toPixelStep(MathUtils.multiply(spacing, scale))
    vertices.clear()

    //  Fill a closed Brushstroke when the path length is less then one dot.
    if (chunk.isClosed && pathLength < absoluteSpacing && f < absoluteSpacing && chunk.points.size() > 0) {
      // A closed stroke shorter than one step still gets a dot built from its first point, and f
      // advances one step so that a later call does not repeat it.
      pos = chunk.points.getPoint(0)
      for (x in 0 until 10) {
        vertices.add(pos)
      }
      f += absoluteSpacing.toFloat()
    } else {
      // The post-decrement leaves limit[0] at -1 once the budget runs out: with limit 3, length
      // 100, step 10 and startF 0, dots land at 0, 10 and 20, and 30 is returned.
      while (f < pathLength && limit[0]-- > 0) {
        pos = positionAt(f)
        vertices.add(chunkContext.mapPoints(pos))
        f += absoluteSpacing.toFloat()
      }
    }

    // Signals that path remains, so the caller should call again with the returned distance.
    if (f < pathLength) {
      limit[0] = -1
    }

    vertices.transform(matrix)

    if (vertices.size() > 0) {
      glCanvas?.let {
        it.setVertices(vertices)
        it.enable(brushRenderer.paint)
        it.drawPoints()
        it.disable()
      }
    }

    // Detaches the measure; rebuildPath sets it again on the next call.
    pathMeasure.setPath(null, false)
    return f
  }

  /**
   * Unlike fillVertices, this method has no budget and stamps every remaining dot, converting
   * positions to the context's local coordinates.
   */
  @Synchronized
  fun drawOnCanvas(canvas: Canvas, startF: Float): Float {
    rebuildPath()

    val pathLength = pathLength()

    val chunkContext = this.chunkContext ?: throw RuntimeException("call setChunk(...) before use")
    val brushRenderer = this.brushRenderer ?: throw RuntimeException("call setChunk(...) before use")
    val chunk = this.chunk ?: throw RuntimeException("call setChunk(...) before use")


    val spacing = chunk.brush.spacing
    val scale = chunkContext.toAbsoluteSize(1.0)
    val absoluteSpacing = chunkContext.toPixelStep(MathUtils.multiply(spacing, scale))

    var f = startF
    while (f < pathLength) {
      pos = positionAt(f)
      brushRenderer.drawAt(canvas, chunkContext.toLocalX(pos[0]), chunkContext.toLocalY(pos[1]))
      f += absoluteSpacing.toFloat()
    }

    pathMeasure.setPath(null, false)
    return f
  }

  fun prepareGl(chunkTexture: RenderTarget): GlProgram {
    val glRenderer = this.glRenderer ?: throw RuntimeException("call setupForGl()")

    glRenderer.useProgram()
    glRenderer.bind(chunkTexture)

    val chunk = this.chunk ?: throw RuntimeException("call setChunk(...) before use")

    val brushState = chunk.brush
    val alphaF = Color.alpha(brushState.color) / 255f
    // The color channels are premultiplied by alpha: a brush with red 255 at alpha 128 gives about
    // 0.5 for both red and alpha.
    glRenderer.setColor(
      Color.red(brushState.color) * alphaF / 255f,
      Color.green(brushState.color) * alphaF / 255f,
      Color.blue(brushState.color) * alphaF / 255f,
      Color.alpha(brushState.color) / 255f
    )

    return glRenderer
  }

  fun createPaint(): Paint {
    val brushState = chunk?.brush
    val color = brushState?.color ?: Color.WHITE

    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
      // The matrix discards the source RGB and emits the brush RGB as constant offsets while
      // keeping the source alpha, so drawn shapes take the solid brush color; with no chunk, the
      // color is white.
      colorFilter = ColorMatrixColorFilter(
        floatArrayOf(
          0F, 0F, 0F, 0F, Color.red(color).toFloat(),
          0F, 0F, 0F, 0F, Color.green(color).toFloat(),
          0F, 0F, 0F, 0F, Color.blue(color).toFloat(),
          0F, 0F, 0F, 1F, 0F
        )
      )
      alpha = Color.alpha(color)
    }
  }

  @Synchronized
  private fun rebuildPath() {
    val chunkContext = this.chunkContext ?: throw RuntimeException("call setChunk(...) before use")
    val chunk = this.chunk ?: throw RuntimeException("call setChunk(...) before use")
    val points = chunk.points

    var startIndex = chunkIndex
    val lastIndex = points.size() - 1

    if (startIndex == 0) {
      with(chunkContext.toAbsolute(points.getPoint(startIndex++, scratchPoint0))) {
        path.moveTo(this[0], this[1])
      }
      chunkIndex = 1
    }
    // Point i is joined to point i-1 by a cubic with control points p[i-1] + (p[i] - p[i-2]) / 3
    // and p[i] - (p[i+1] - p[i-1]) / 3, where a missing end neighbor becomes p[i-1] or p[i]. For
    // (0,0), (3,0), (6,3), the segment to (3,0) gets the controls (1,0) and (1,-1).
    while (startIndex <= lastIndex) {
      val isLast = startIndex >= lastIndex
      val s2 = chunkContext.toAbsolute(points.getPoint(startIndex, scratchPoint2))
      val ps1 = chunkContext.toAbsolute(points.getPoint(startIndex - 1, scratchPoint1))
      val s3 = if (isLast) null else chunkContext.toAbsolute(points.getPoint(startIndex + 1, scratchPoint3))
      val p0 = if (startIndex < 2) ps1 else chunkContext.toAbsolute(points.getPoint(startIndex - 2, scratchPoint0))

      val h0 = if (s3 == null) {
        val x1 = (s2[0] - ps1[0]) / 3f
        val y1 = (s2[1] - ps1[1]) / 3f
        x1 to y1
      } else {
        val x1 = (s3[0] - ps1[0]) / 3f
        val y1 = (s3[1] - ps1[1]) / 3f
        x1 to y1
      }

      path.cubicTo(
        ps1[0] + (s2[0] - p0[0]) / 3f, ps1[1] + (s2[1] - p0[1]) / 3f,
        s2[0] - h0.first, s2[1] - h0.second,
        s2[0], s2[1]
      )
      startIndex++
      this.chunkIndex = startIndex
    }
    pathMeasure.setPath(path, false)
  }

  fun setupForGl() {
    glCanvas = GlPointCanvas()
    glRenderer = GlRenderer()
  }

  fun setChunk2(chunk: TextChunk, relativeContext: ImageTransformContext) {
    this.chunkContext = relativeContext

    // Only a different chunk instance resets the path and the brush painter; passing the same
    // chunk again keeps the built path and updates only the context.
    if (chunk !== this.chunk) {
      this.chunk = chunk
      path.reset()

      val brush = chunk.brush
      brushRenderer = BrushPainter(brush, relativeContext)
      chunkIndex = 0
    }
  }

  companion object
}
