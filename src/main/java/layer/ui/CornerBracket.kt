/*
 * Draws one L-shaped corner stroke of a frame, sized from the dp values in the companion object
 * times density. The init block sets up a stroke paint and builds the path once from getWidth and
 * getHeight. Later changes to edgeWidth or edgeHeight move the reported bounds but not the drawn
 * path. getRotation adds a quarter turn per corner to the inherited rotation, so one path serves
 * all four corners. Resizing is refused, and hit testing measures distance from the bracket's
 * local origin.
 */
package layer.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.res.ResourcesCompat
import app.AppContext
import app.ColorRes

import ly.img.android.pesdk.utils.PointUtils
import ly.img.android.pesdk.utils.TransformedVector

class CornerBracket(private val corner: Corner) : ShapeLayer() {

    private val path = Path()

    override fun getHeight(): Float {
        return CornerBracket.edgeHeight * getDensity()
    }


    override fun getDrawColor(): Int {
        return getPaint().color
    }

    override fun getWidth(): Float {
        return CornerBracket.edgeWidth * getDensity()
    }


    /**
     * Each corner adds a fixed turn to whatever rotation the layer already has. Example: a
     * BOTTOM_RIGHT bracket with an inherited rotation of 10 returns 190.
     */
    override fun getRotation(): Float {

        return super.getRotation() + when (corner) {
            CornerBracket.Corner.TOP_LEFT -> {
                0
            }
            CornerBracket.Corner.TOP_RIGHT -> {
                90
            }
            CornerBracket.Corner.BOTTOM_RIGHT -> {
                180
            }
            CornerBracket.Corner.BOTTOM_LEFT -> {
                270
            }
        }
    }


    init {
        setTouchable(true)

        val paint = getPaint()
        paint.color = CornerBracket.edgeColor
        paint.style = Paint.Style.STROKE
        // The stroke uses CornerFrame.lineWidth, the same dp width that LineSegment uses by
        // default, so brackets and frame lines match.
        paint.strokeWidth = getDensity() * CornerFrame.lineWidth

        // The path runs up the left edge to the origin and then right along the top edge, so the
        // bend of the L sits at the local origin. With 14 dp arms at density 2, each arm is 28 px.
        path.moveTo(0f, getHeight())
        path.lineTo(0f, 0f)
        path.lineTo(getWidth(), 0f)
    }


    override fun drawContent(canvas: Canvas) {
        canvas.drawPath(path, getPaint())
    }


    /**
     * The height comes only from edgeHeight times density, so every call to change it throws.
     */
    override fun setHeight(value: Float) {
        throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
    }


    override fun setWidth(value: Float) {
        throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
    }


    /**
     * Maps the touch into local coordinates and returns its straight-line distance from the
     * origin, which is the bend of the L, not from the nearest stroke.
     */
    override fun distanceTo(vectorPos: TransformedVector): Float {
        val point = TransformedVector.obtain()
        point.setTransformation(getTransformation())
        point.setPosition(vectorPos.x, vectorPos.y)
        val dist = PointUtils.distance(0f, 0f, point.x, point.y)
        point.recycle()
        return dist
    }

    enum class Corner {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    companion object {
        /**
         * These sizes are in dp and shared by every bracket. CornerFrame also reads them to
         * compute its minimum size. edgeColor is resolved once, from the app resources and theme,
         * when the companion is initialized.
         */
        @JvmField
        var edgeWidth = 14f
        @JvmField
        var edgeHeight = 14f

        @JvmField
        var edgeColor = ResourcesCompat.getColor(AppContext.getResources(), ColorRes.edge, AppContext.getContext().theme)

    }
}
