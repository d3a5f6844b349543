package layer.ui

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import app.AppContext
import ly.img.android.pesdk.utils.TransformedVector
import transform.FrameRect

/**
 * An element of an overlay drawn on a canvas: a shape of [getWidth] x [getHeight] (pixels) whose
 * [getOrigin] point (relative to its size) is placed at x, y and which is turned by [getRotation]
 * degrees around its [getPivot] point (relative to its size).
 */
abstract class ShapeLayer {

  private var x = 0f
  private var y = 0f
  private var width = 0f
  private var height = 0f
  private var rotation = 0f
  private val pivot = floatArrayOf(0f, 0f)
  private val origin = floatArrayOf(0f, 0f)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var touchable = false
  private var draggable = false

  fun getPivot(): FloatArray = pivot

  fun getOrigin(): FloatArray = origin

  fun setX(value: Float) {
    x = value
  }

  fun setY(value: Float) {
    y = value
  }

  protected open fun getWidth(): Float = width

  protected open fun setWidth(value: Float) {
    width = value
  }

  protected open fun getHeight(): Float = height

  protected open fun setHeight(value: Float) {
    height = value
  }

  open fun getRotation(): Float = rotation

  fun setRotation(value: Float) {
    rotation = value
  }

  fun setTouchable(value: Boolean) {
    touchable = value
  }

  fun setDraggable(value: Boolean) {
    draggable = value
  }

  fun getPaint(): Paint = paint

  fun setColor(color: Int) {
    paint.color = color
  }

  /** The colour the shape is drawn in. */
  open fun getDrawColor(): Int = paint.color

  fun getDensity(): Float = AppContext.getResources().displayMetrics.density

  /** Maps the shape's own coordinates to its parent's. */
  fun getTransformation(): Matrix {
    val matrix = Matrix()
    val width = getWidth()
    val height = getHeight()
    matrix.setTranslate(-origin[0] * width, -origin[1] * height)
    matrix.postRotate(getRotation(), (pivot[0] - origin[0]) * width, (pivot[1] - origin[1]) * height)
    matrix.postTranslate(x, y)
    return matrix
  }

  /** The shape's bounds in its parent's coordinates, pooled: the caller recycles it. */
  fun getBounds(): FrameRect {
    val bounds = FrameRect.obtain(0f, 0f, getWidth(), getHeight())
    getTransformation().mapRect(bounds)
    return bounds
  }

  /** Draws the shape in its place. */
  fun draw(canvas: Canvas) {
    canvas.save()
    canvas.concat(getTransformation())
    paint.color = getDrawColor()
    drawContent(canvas)
    canvas.restore()
  }

  /** Draws the shape in its own coordinates. */
  protected abstract fun drawContent(canvas: Canvas)

  /** The distance of [vectorPos] (parent coordinates) from the shape, 0 on it. */
  abstract fun distanceTo(vectorPos: TransformedVector): Float

  companion object {
    /** The smallest side of a touch area, in dp. */
    @JvmField
    var minTouchSize = 48f
  }
}
