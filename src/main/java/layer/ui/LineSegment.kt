/*
 * Draws a straight stroke from the local origin to (width, 0). placeAt positions and rotates it to
 * join any two points. The layer height equals the stroke width, so the stroke fills the layer's
 * height. Hit testing treats the segment as a horizontal band in local coordinates and pads short
 * segments out to a minimum touch length.
 */
package layer.ui

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import app.AppContext
import app.ColorRes

import ly.img.android.pesdk.utils.PointUtils
import ly.img.android.pesdk.utils.TransformedVector

class LineSegment(private val defaultColor: Int = ResourcesCompat.getColor(AppContext.getResources(), ColorRes.line, AppContext.getContext().theme), width: Float = CornerFrame.lineWidth) : ShapeLayer() {
    /**
     * drawContent copies this value into the paint before every draw.
     */
    private var color: Int = defaultColor

    init {
        // The origin is set to the top-left corner, so setX and setY place the start of the line.
        getOrigin().also {
            it[0] = 0f
            it[1] = 0f
        }
        setHeight(width * getDensity())
        val paint = getPaint()
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width * getDensity()
    }

    override fun drawContent(canvas: Canvas) {
        getPaint().color = color
        canvas.drawLine(0f, 0f, getWidth(), 0f, getPaint())
    }

    /**
     * These overrides only widen visibility to public, so containers can size segments and read
     * their length.
     */
    public override fun setWidth(value: Float) {
        super.setWidth(value)
    }

    override fun getDrawColor(): Int {
        return defaultColor
    }

    override fun distanceTo(vectorPos: TransformedVector): Float {
        val point = TransformedVector.obtain()
        point.setTransformation(getTransformation())
        point.setPosition(vectorPos.x, vectorPos.y)
        // Short lines get extra touch area up to the minimum touch size.
        val padding = (ShapeLayer.minTouchSize *
                getDensity() - getWidth()).coerceAtLeast(0f)

        val endX = padding + getWidth()
        // Points beyond the padded length return Float.MAX_VALUE. Inside it, the result is how far
        // the point lies outside the band around height / 2, and 0 within it. Example: with height
        // 4 and point.y 5, the result is |2 - 5| - 2 = 1.
        val dist =
                if (point.x in -padding..endX)
                    (Math.abs(
                            getHeight() /
                                    2f -
                                    point.y) -
                            getHeight() /
                            2f).coerceAtLeast(0f)
                else
                    Float.MAX_VALUE
        point.recycle()
        return dist
    }

    public override fun getWidth(): Float {
        return super.getWidth()
    }

    /**
     * Sets the width to the distance between the points and the rotation to the PointUtils angle
     * plus 180. Example: (0,0) to (30,40) gives a width of 50.
     */
    fun placeAt(x0: Float, y0: Float, x1: Float, y1: Float, align: VerticalAlign) {
        setX(x0)
        // The y offset and the origin fraction both follow the alignment, so TOP leaves y0
        // unchanged and uses origin 0.
        val offsetY = when (align) {
            LineSegment.VerticalAlign.TOP -> 0f
            LineSegment.VerticalAlign.CENTER -> getHeight() / 2f
            LineSegment.VerticalAlign.BOTTOM -> getHeight()
        }
        setY(offsetY + y0)
        getOrigin().also { coords ->
            coords[1] = when (align) {
                LineSegment.VerticalAlign.TOP -> 0f
                LineSegment.VerticalAlign.CENTER -> 0.5f
                LineSegment.VerticalAlign.BOTTOM -> 1f
            }
        }
        setWidth(PointUtils.distance(x0, y0, x1, y1))
        setRotation(PointUtils.angle(x0, y0, x1, y1) + 180f)
    }

    enum class VerticalAlign {
        TOP,
        CENTER,
        BOTTOM
    }
}
