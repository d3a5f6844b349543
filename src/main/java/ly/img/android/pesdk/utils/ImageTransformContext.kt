package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

/**
 * Maps between the pixels of a rect (the image on the screen, or a buffer the image is drawn in)
 * and coordinates relative to it: a point's x and y as fractions of the rect's width and height,
 * a size as a fraction of its shorter side.
 */
class ImageTransformContext(rect: Rect) {
  private val left = rect.left.toFloat()
  private val top = rect.top.toFloat()
  private val width = rect.width().toFloat()
  private val height = rect.height().toFloat()
  private val base = min(rect.width(), rect.height()).toDouble()

  /** Maps points (x0, y0, x1, y1 ...) in pixels to relative points, in place. */
  fun mapPoints(points: FloatArray): FloatArray {
    for (i in 0 until points.size - 1 step 2) {
      points[i] = (points[i] - left) / width
      points[i + 1] = (points[i + 1] - top) / height
    }
    return points
  }

  /** Maps a relative point to pixels, in place. */
  fun toAbsolute(point: FloatArray): FloatArray {
    point[0] = left + point[0] * width
    point[1] = top + point[1] * height
    return point
  }

  /** A relative size in pixels. */
  fun toAbsoluteSize(size: Double): Double = size * base

  /** A distance in pixels, at least one pixel, so that steps along a path always advance. */
  fun toPixelStep(distance: Double): Double = max(distance, 1.0)

  /** An x in pixels, measured from the rect's left edge. */
  fun toLocalX(x: Float): Float = x - left

  /** A y in pixels, measured from the rect's top edge. */
  fun toLocalY(y: Float): Float = y - top
}
