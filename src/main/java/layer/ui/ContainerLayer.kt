package layer.ui

import android.graphics.Canvas
import android.graphics.Color
import ly.img.android.pesdk.utils.TransformedVector

/**
 * A shape made of child shapes, placed by [layoutElements] within its size, which is kept at
 * least its minimum width and height.
 */
abstract class ContainerLayer : ShapeLayer() {

  private val children = ArrayList<ShapeLayer>()
  private var minWidth = 0f
  private var minHeight = 0f
  private var minLength = 0f

  fun getChildren(): MutableList<ShapeLayer> = children

  /** Adds [child] to [list] and returns it. */
  protected fun <T : ShapeLayer> addTo(child: T, list: MutableList<ShapeLayer>): T {
    list.add(child)
    return child
  }

  /** Adds every shape of [shapes] to [list] and returns [shapes]. */
  protected fun <T : ShapeLayer> addAllTo(shapes: List<T>, list: MutableList<ShapeLayer>): List<T> {
    list.addAll(shapes)
    return shapes
  }

  fun setMinWidth(value: Float) {
    minWidth = value
  }

  fun setMinHeight(value: Float) {
    minHeight = value
  }

  /** The least length of either side. */
  fun getMinLength() = minLength

  fun setMinLength(value: Float) {
    minLength = value
  }

  override fun getWidth() = maxOf(super.getWidth(), minWidth, minLength)

  override fun getHeight() = maxOf(super.getHeight(), minHeight, minLength)

  /** The width with what the children draw beyond it. */
  open fun getOuterWidth() = getWidth()

  open fun getOuterHeight() = getHeight()

  /** Places the children; [marginLeft] and [marginTop] are the far edges, the width and height. */
  protected abstract fun layoutElements(marginLeft: Float, marginTop: Float)

  override fun drawContent(canvas: Canvas) {
    layoutElements(getWidth(), getHeight())
    children.forEach { it.draw(canvas) }
  }

  /** The distance to the nearest child. */
  override fun distanceTo(vectorPos: TransformedVector): Float {
    val point = TransformedVector.obtain()
    point.setTransformation(getTransformation())
    point.setPosition(vectorPos.x, vectorPos.y)
    val distance = children.minOfOrNull { it.distanceTo(point) } ?: Float.MAX_VALUE
    point.recycle()
    return distance
  }

  companion object {
    private val colors = intArrayOf(
      Color.rgb(0xE6, 0x39, 0x46), Color.rgb(0x2A, 0x9D, 0x8F), Color.rgb(0xF4, 0xA2, 0x61),
      Color.rgb(0x45, 0x7B, 0x9D), Color.rgb(0x8E, 0x44, 0xAD), Color.rgb(0xE9, 0xC4, 0x6A)
    )
    private var next = 0

    /** A colour that tells this part from the ones before it, cycling through a set. */
    @JvmStatic
    fun nextColor(): Int = colors[next++ % colors.size]
  }
}
