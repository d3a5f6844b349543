package ly.img.android.pesdk.utils

import android.graphics.Matrix

/**
 * A growing list of 2D points stored as x, y pairs.
 */
class VertexList {
  private var values = FloatArray(64)
  private var length = 0

  /** The number of points. */
  fun size() = length / 2

  /** Adds the first two values of [point]. */
  fun add(point: FloatArray) {
    ensure(length + 2)
    values[length++] = point[0]
    values[length++] = point[1]
  }

  /** Adds all points of [points] (x0, y0, x1, y1 ...). */
  fun addAll(points: FloatArray) {
    ensure(length + points.size)
    System.arraycopy(points, 0, values, length, points.size)
    length += points.size
  }

  fun addAll(other: VertexList) = addAll(other.toArray())

  fun getPoint(index: Int, out: FloatArray = FloatArray(2)): FloatArray {
    out[0] = values[index * 2]
    out[1] = values[index * 2 + 1]
    return out
  }

  fun clear() {
    length = 0
  }

  /** Maps every point through [matrix]. */
  fun transform(matrix: Matrix) {
    matrix.mapPoints(values, 0, values, 0, size())
  }

  fun toArray(): FloatArray = values.copyOf(length)

  private fun ensure(capacity: Int) {
    if (capacity > values.size) values = values.copyOf(maxOf(capacity, values.size * 2))
  }
}
