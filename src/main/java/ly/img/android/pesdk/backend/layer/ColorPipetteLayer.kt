/*
 * Draws a circular colour-pipette loupe over the image and moves its position in response to
 * touch. Touch events update the position stored in the shared ColorPipetteState, and every update
 * is clamped to the image rectangle that prepareBounds computes. onDrawUI then reads that
 * position, the display colour and the preview bitmap back from the state to paint the loupe. The
 * overlay's ring and crosshair colour comes from the sampled colour's brightness, so the marks
 * stay visible over both light and dark samples.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import kotlin.math.round
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PointUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.PooledMotionEvent
import transform.FrameRect

class ColorPipetteLayer(stateHandler: StateHandler): AbstractLayer(stateHandler) {

    private val pipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
    /**
     * Permanent rect that prepareBounds reuses on every call, so computing bounds for each touch
     * event does not allocate a new rect.
     */
    private val pipetteRect: FrameRect = FrameRect.permanent()

    /**
     * Pipette position when the finger went down. The drag branch shifts it by any overshoot past
     * the bounds, so reversing direction reacts at once.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Time of the last down event; a release within 150 ms of it can count as a tap.
     */
    private var lastTouchTime = 0L

    private val bitmapPaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val bitmapMaskPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
        isFilterBitmap = false
    }

    private val whitePaint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val backgroundPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = 0x66FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val crosshairPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = uiDensity * 2
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Each access recolours the shared crosshairPaint from the current sample, so callers must
     * read it at draw time, not cache it.
     */
    private val crosshairPaintBlack: Paint
        get() = crosshairPaint.apply {
            color = if (isLightBackground) 0x66000000 else 0x66FFFFFF
        }

    private val ringPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = uiDensity * 1
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val ringPaintBlack: Paint
        get() = ringPaint.apply {
            color = if (isLightBackground) 0x29000000 else 0x29FFFFFF
        }


    // Switches with hysteresis so the overlay colour does not flicker around the threshold
    private var isLightBackground: Boolean = false
        get() {
            // Rec. 709 luma is rounded to a whole 0..255 value and then scaled to 0..1. For
            // example, grey 200 gives about 0.784.
            val brightness = round(0.2126f * Color.red(pipetteState.getPipetteColor()) +
                    0.7152f * Color.green(pipetteState.getPipetteColor()) +
                    0.0722f * Color.blue(pipetteState.getPipetteColor())
                    ) / 255f
            // Turns light only above 0.7 and dark only below 0.3. Grey 200 switches to light, grey
            // 150 (0.588) keeps it light, and grey 60 (0.235) switches back to dark.
            if (field || brightness <= 0.7) {
                if (field && brightness < 0.3) {
                    field = false
                }
            } else {
                field = true
            }
            return field
        }

    private fun prepareBounds(): FrameRect {
        val bounds = pipetteRect
        showState.getImageRect(transformation, bounds)
        // Pulls the maximum edges in by one so a clamped position cannot land on the far outer
        // edge of the image rect.
        bounds.bottom -= 1
        bounds.right -= 1
        bounds.sort()
        return bounds
    }

    override fun setImageRect(rect: Rect) {
        // Centres the pipette only on first placement, so a position set earlier survives a new
        // image rect. For example, rect 0,0,1000,800 gives 500,400.
        if (!pipetteState.isPositionSet()) {
            pipetteState.setPosition(rect.exactCenterX(), rect.exactCenterY())
        }
    }

    private fun createPipetteRect(): FrameRect {
        // Pooled square of half-size INNER_RADIUS*uiDensity (90 at density 2) centred on the
        // pipette; the caller must recycle it, as onDrawUI does.
        return FrameRect.obtain(
                -INNER_RADIUS * uiDensity,
                -INNER_RADIUS * uiDensity,
                INNER_RADIUS * uiDensity,
                INNER_RADIUS * uiDensity)
                .apply {
                    setCenter(pipetteState.getPositionX(), pipetteState.getPositionY())
                }
    }

    override fun onActivated() {
        super.onActivated()
        val bounds = prepareBounds()
        // The image rect may have changed while the layer was inactive, so a stored position is
        // pulled back inside it.
        if (pipetteState.isPositionSet()) {
            val x = MathUtils.clamp(pipetteState.getPositionX(), bounds.left, bounds.right)
            val y = MathUtils.clamp(pipetteState.getPositionY(), bounds.top, bounds.bottom)
            pipetteState.setPosition(x, y)
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        if (pipetteState.isActive()) {
            val frame = createPipetteRect()
            val x = frame.centerX()
            val y = frame.centerY()
            val outerRadius = uiDensity * OUTER_RADIUS
            val innerRadius = uiDensity * INNER_RADIUS

            // The filled outer disc shows the display colour. The inner loupe later covers its
            // centre, leaving an 8-unit band visible.
            backgroundPaint.color = pipetteState.getPipetteColor()
            canvas.drawCircle(x, y, outerRadius, backgroundPaint)

            // Off-screen layer: the white disc is drawn first and then the bitmap with SRC_IN, so
            // only bitmap pixels inside the circle survive restore().
            canvas.saveLayer(frame, bitmapPaint, Canvas.ALL_SAVE_FLAG)
            canvas.drawCircle(frame.centerX(), frame.centerY(), innerRadius, whitePaint.apply { color = Color.WHITE })
            pipetteState.getPreviewBitmap()?.let {
                canvas.drawBitmap(it, null, frame, bitmapMaskPaint)
            }
            pipetteState.markPreviewDrawn()
            canvas.restore()

            canvas.drawCircle(frame.centerX(), frame.centerY(), innerRadius, ringPaintBlack)
            canvas.drawCircle(frame.centerX(), frame.centerY(), outerRadius, ringPaintBlack)
            //draw cross hair
            val crossStartOffset = 2 * uiDensity
            // Each arm runs from 2 to 5 density units from the centre, leaving the centre pixel
            // uncovered. At density 2 this is 4 to 10 px.
            val crossEndOffset = 3 * uiDensity + crossStartOffset

            canvas.apply {
                drawLine(frame.centerX(), frame.centerY() - crossStartOffset, frame.centerX(), frame.centerY() - crossEndOffset, crosshairPaintBlack)
                drawLine(frame.centerX(), frame.centerY() + crossStartOffset, frame.centerX(), frame.centerY() + crossEndOffset, crosshairPaintBlack)
                drawLine(frame.centerX() - crossStartOffset, frame.centerY(), frame.centerX() - crossEndOffset, frame.centerY(), crosshairPaintBlack)
                drawLine(frame.centerX() + crossStartOffset, frame.centerY(), frame.centerX() + crossEndOffset, frame.centerY(), crosshairPaintBlack)
            }

            frame.recycle()
        }
    }

    override fun doRespondOnClick(event: PooledMotionEvent) = false

    override fun onMotionEvent(event: PooledMotionEvent) {
        super.onMotionEvent(event)

        val screenEvent = event.parent
        val diff = screenEvent.getTransformDiff()
        val bounds = prepareBounds()

        // Counts as a tap only on release within 150 ms of the down with under 20 density units of
        // movement. Other releases fall through to the drag branch.
        if (event.isActionUp && 150L > System.currentTimeMillis() - lastTouchTime && 20 * uiDensity > PointUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
            // A short tap moves the pipette directly to the tapped position
            val posValues = screenEvent.getMappedPoint(0)

            // Pointer position minus the gesture's accumulated movement, clamped into the image
            // bounds.
            val x = MathUtils.clamp(posValues[0] - diff.xDiff, bounds.left, bounds.right)
            val y = MathUtils.clamp(posValues[1] - diff.yDiff, bounds.top, bounds.bottom)

            pipetteState.setPosition(x, y)
        } else if (event.isActionDown) {
            lastTouchTime = System.currentTimeMillis()
            startX = pipetteState.getPositionX()
            startY = pipetteState.getPositionY()
        } else {
            var newX = startX + diff.xDiff
            var newY = startY + diff.yDiff

            if (bounds.left > newX) {
                // Moves the origin by the overshoot. With minX 0, startX 10 and diff -30, newX is
                // -20, so startX becomes 30. A later diff of -25 then gives 5 at once.
                startX += bounds.left - newX
                newX = bounds.left.toFloat()
            }
            if (bounds.right < newX) {
                startX += bounds.right - newX
                newX = bounds.right.toFloat()
            }

            if (bounds.top > newY) {
                startY += bounds.top - newY
                newY = bounds.top.toFloat()
            }
            if (bounds.bottom < newY) {
                startY += bounds.bottom - newY
                newY = bounds.bottom.toFloat()
            }

            // Moves only halfway toward the target on each event to smooth the drag; from 100
            // toward 120 the pipette lands on 110.
            val x = 0.5f * newX + 0.5f * pipetteState.getPositionX()
            val y = 0.5f * newY + 0.5f * pipetteState.getPositionY()
            pipetteState.setPosition(x, y)
        }

        // Runs on every event, including down, after the position has been updated.
        pipetteState.notifyPositionChanged()
        // Both objects were obtained from pools for this event and are returned here once their
        // values are read.
        diff.recycle()
        screenEvent.recycle()
        postInvalidateUi()
    }

    override fun isRelativeToCrop() = false

    companion object {
        const val INNER_RADIUS = 45
        /**
         * 53 units, giving the 8-unit coloured band between the two rings.
         */
        const val OUTER_RADIUS = INNER_RADIUS + 8
    }
}
