/*
 * Draws the focus overlay (a circle, two parallel lines or a single line, with rotate and resize
 * handles) and turns touch gestures into new focus geometry written to FocusSettings. A finished
 * motion event copies the settings into focusPoint as the gesture baseline and picks the touched
 * handle. Later events rebuild focusTarget from that baseline, apply the gesture diff and write
 * the result back. onDrawUI reloads focusTarget from the settings each frame and draws only while
 * animationValue is above zero; setAnimationActive and the animator control that fade. The drawing
 * helpers and rotatePoints share one matrix and reset it before each use.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.FocusTransform
import ly.img.android.pesdk.utils.PointUtils
import ly.img.android.pesdk.utils.PooledMotionEvent
import app.AppContext
import icons.IconIds
import transform.FrameRect
import transform.TransformMatrix
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Handle drawing and user interaction for focus overlay
 */
open class FocusLayer(stateHandler: StateHandler) : AbstractLayer(stateHandler) {

  /**
   * Overlay opacity factor: 1 is fully shown, and the animator lowers it to 0; onDrawUI draws
   * nothing at 0.
   */
  private var animationValue: Float = 0.toFloat()
  private val animator: ValueAnimator
  private val paint: Paint
  private val ovalBounds: RectF
  /**
   * Handle chosen when a gesture starts; it stays fixed for the move events that follow.
   */
  private var touchArea = TouchArea.NONE
  private val focusSettings: FocusSettings
  private val rotateBitmap: Bitmap
  private val handleBitmap: Bitmap
  private val matrix: TransformMatrix
  /**
   * Scratch rectangle shared by both handle-drawing methods, so no rectangle is allocated per
   * draw.
   */
  private val drawRect = RectF()
  /**
   * Gesture baseline in screen space, captured from the settings when an event is finished.
   */
  private val focusPoint: FocusTransform
  /**
   * Working focus: reloaded from the settings for drawing, and rebuilt from focusPoint on each
   * move.
   */
  private val focusTarget: FocusTransform

  /**
   * which area to move/change in one gesture
   */
  protected enum class TouchArea {
    NONE, INNER_RADIUS, OUTER_RADIUS
  }

  /**
   * Anchor of Handle Bitmap
   */
  protected enum class Anchor {
    CENTER, BOTTOM
  }


  init {
    // Runs from 1 to 0 after animationDelay, so the overlay stays fully visible for the delay and
    // then fades over animationDuration; duration and delay are read only here.
    animator = ValueAnimator.ofFloat(1f, 0f).apply {
      duration = animationDuration
      startDelay = animationDelay
      addUpdateListener { onAnimationUpdate(this@FocusLayer, it) }
    }

    paint = Paint().apply {
      style = Paint.Style.STROKE
      // Only the RGB part of this colour lasts, because onDrawUI overwrites the alpha on every
      // frame.
      color = 0x60FFFFFF
      isAntiAlias = true
      isFilterBitmap = true
    }
    ovalBounds = RectF()

    focusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    rotateBitmap = BitmapUtils.loadBitmap(AppContext.getContext(), IconIds.ROTATE)
    handleBitmap = BitmapUtils.loadBitmap(AppContext.getContext(), IconIds.HANDLE)
    matrix = TransformMatrix.obtainPermanent()
    focusPoint = FocusTransform.obtain()
    focusTarget = FocusTransform.obtain()
  }

  /**
   * Draw the rotate button handle to the given canvas
   *
   * @param canvas the canvas where the handle should be drawn to
   * @param centerX the x coordinate for the Rotation button handle position
   * @param centerY the y coordinate for the Rotation button handle position
   * @param angle the angle how the drawn rotate button handle are rotated
   * @param outerBounding the bounding radius of this bitmap
   */
  private fun drawRotateHandle(
      canvas: Canvas,
      centerX: Float,
      centerY: Float,
      angle: Float,
      outerBounding: Float
  ) {
    canvas.save()
    matrix.reset()
    matrix.setRotate(angle, centerX, centerY)
    canvas.concat(matrix)
    // Each half size is capped by outerBounding, so the icon never exceeds the radius; a 48 px
    // wide icon with radius 10 is drawn 20 px wide.
    val halfWidth = min(rotateBitmap.width.toFloat() / 2F, outerBounding)
    val halfHeight = min(rotateBitmap.height.toFloat() / 2F, outerBounding)
    drawRect.set(
        centerX - halfWidth,
        centerY - halfHeight,
        centerX + halfWidth,
        centerY + halfHeight
    )
    canvas.drawBitmap(rotateBitmap, null, drawRect, paint)
    canvas.restore()
  }

  /**
   * Draw handle Bitmap to the given canvas
   *
   * @param canvas the canvas where the handle should be drawn to
   * @param centerX the x coordinate for the handle position
   * @param centerY the y coordinate for the handle position
   * @param angle the angle how the drawn rotate button handle are rotated
   * @param outerBounding the bounding radius of this bitmap
   * @param anchor the anchor of handleBitmap
   */
  private fun drawHandle(
      canvas: Canvas,
      centerX: Float,
      centerY: Float,
      angle: Float,
      outerBounding: Float,
      anchor: Anchor
  ) {
    canvas.save()
    matrix.reset()
    // Rotating about the centre makes the offsets below, taken along negative y, follow the focus
    // angle.
    matrix.setRotate(angle, centerX, centerY)
    canvas.concat(matrix)
    when (anchor) {
      // The bitmap's bottom edge sits outerBounding above the centre; with centerY 500, radius 100
      // and height 40, the rect spans y 360 to 400.
      Anchor.BOTTOM -> {
        drawRect.set(
            centerX - handleBitmap.width / 2f,
            centerY - handleBitmap.height - outerBounding,
            centerX + handleBitmap.width / 2f,
            centerY - outerBounding
        )
      }
      // Centres the bitmap on the point outerBounding above the centre.
      Anchor.CENTER -> {
        drawRect.set(
            centerX - handleBitmap.width / 2f,
            centerY - handleBitmap.height / 2f - outerBounding,
            centerX + handleBitmap.width / 2f,
            centerY + handleBitmap.height / 2f - outerBounding
        )
      }
    }
    canvas.drawBitmap(handleBitmap, null, drawRect, paint)
    canvas.restore()
  }

  /**
   * Called before every draw and event, so both transforms are recomputed against the current
   * image rect.
   */
  private fun updateFocusPositions() {
    showState.imageRect.apply {
      focusPoint.updateFromOwner(owner, width(), height())
      focusTarget.updateFromOwner(owner, width(), height())
    }
  }

  /**
   * Equality depends only on the runtime class, so two instances of the same class are equal;
   * hashCode matches this.
   */
  override fun equals(other: Any?): Boolean = other != null && javaClass == other.javaClass

  override fun onShowStateChanged(state: EditorShowState) {
    super.onShowStateChanged(state)
  }

  override fun hashCode(): Int = javaClass.hashCode()

  override fun doRespondOnClick(event: PooledMotionEvent) = false

  override fun isRelativeToCrop() = false

  /**
   * Get the pressed touch area of the given point
   *
   * @param screenTouchPos the pixel position as given x-y FloatArray
   * @return which area is clicked
   */
  protected fun getTouchArea(screenTouchPos: FloatArray): TouchArea {
    // The outer handle is tested first, so where both handles overlap the outer one wins.
    return if (isOuterRadiusTouched(screenTouchPos))
      TouchArea.OUTER_RADIUS
    else if (isInnerRadiusTouched(screenTouchPos))
      TouchArea.INNER_RADIUS
    else
      TouchArea.NONE
  }

  /**
   * Are the inner handle area touched
   *
   * @param screenTouchPos the pixel position as given x-y FloatArray
   * @return true if the inner handle area is touched
   */
  protected fun isInnerRadiusTouched(screenTouchPos: FloatArray): Boolean {
    val distance: Float
    // RADIAL measures the distance to the circle's rim: with innerRadius 100, a touch 110 px from
    // the centre gives 10. MIRRORED first un-rotates the touch so the lines are horizontal, then
    // takes the nearer of the lines at focusY ± innerRadius.
    distance = when (focusSettings.focusMode) {
      FocusSettings.MODE.RADIAL -> abs(
          focusPoint.innerRadius - PointUtils.distance(
              screenTouchPos[0],
              screenTouchPos[1], focusPoint.focusX, focusPoint.focusY
          )
      )
      FocusSettings.MODE.MIRRORED -> {
        val touchPos = rotatePoints(
            focusPoint.focusX, focusPoint.focusY, -focusPoint.focusAngle,
            floatArrayOf(screenTouchPos[0], screenTouchPos[1])
        )
        val distanceTop = abs(touchPos[1] - focusPoint.focusY + focusPoint.innerRadius)
        val distanceBottom = abs(touchPos[1] - focusPoint.focusY - focusPoint.innerRadius)
        min(distanceTop, distanceBottom)
      }
      FocusSettings.MODE.LINEAR,
      FocusSettings.MODE.NO_FOCUS,
      FocusSettings.MODE.GAUSSIAN -> return false
    }
    // The threshold scales with density: touchRadius 24 at density 2 accepts touches up to 48 px
    // away.
    return touchRadius * uiDensity >= distance
  }

  override fun onActivated() {
    super.onActivated()
    postInvalidateUi()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    postInvalidateUi()
  }

  override fun onDrawUI(canvas: Canvas) {
    // Only the modes in focusTypes have an overlay.
    if (!isEnabled || !focusTypes.contains(focusSettings.focusMode))
      return
    updateFocusPositions()
    focusTarget.setFocus(
        focusSettings.focusX, focusSettings.focusY,
        focusSettings.innerRadius, focusSettings.outerRadius,
        focusSettings.focusAngle
    )
    val fx = focusTarget.focusX
    val fy = focusTarget.focusY
    val angle = focusTarget.focusAngle
    val innerRadius = focusTarget.innerRadius
    val outerRadius = focusTarget.outerRadius

    if (animationValue > 0) {
      paint.strokeWidth = 2 * uiDensity

      // Replaces the colour's alpha: an animationValue of 0.5 gives alpha 64.
      paint.alpha = (128 * animationValue).roundToInt()

      when (focusSettings.focusMode) {
        FocusSettings.MODE.RADIAL -> {
          ovalBounds.set(
              fx - innerRadius, fy - innerRadius,
              fx + innerRadius, fy + innerRadius
          )
          canvas.drawOval(ovalBounds, paint)
          // Rotate button
          drawRotateHandle(canvas, fx, fy, angle, innerRadius)

          // The second handle uses angle + 180 to appear on the opposite side of the centre.
          drawHandle(canvas, fx, fy, angle, outerRadius, Anchor.BOTTOM)
          drawHandle(canvas, fx, fy, angle + 180, outerRadius, Anchor.BOTTOM)
        }
        FocusSettings.MODE.MIRRORED -> {
          // Five times the longer image side, so the lines run past the visible area at any angle.
          val diagonal = max(imageRect.width(), imageRect.height()) * 5f
          val linePoints =
            floatArrayOf(fx - diagonal, fy - innerRadius, fx + diagonal, fy - innerRadius,
                         fx - diagonal, fy + innerRadius, fx + diagonal, fy + innerRadius)

          // The points are built as horizontal lines at focusY ± innerRadius, then rotated about
          // the focus into place.
          val rotatedPoints = rotatePoints(fx, fy, angle, linePoints)
          canvas.drawLine(
              rotatedPoints[0], rotatedPoints[1],
              rotatedPoints[2], rotatedPoints[3], paint
          )
          canvas.drawLine(
              rotatedPoints[4], rotatedPoints[5],
              rotatedPoints[6], rotatedPoints[7], paint
          )

          // Rotate button
          drawRotateHandle(canvas, fx, fy, angle, innerRadius)

          // Handles
          drawHandle(canvas, fx, fy, angle, outerRadius, Anchor.BOTTOM)
          drawHandle(canvas, fx, fy, angle + 180, outerRadius, Anchor.BOTTOM)
        }
        FocusSettings.MODE.LINEAR -> {
          val diagonal = max(imageRect.width(), imageRect.height()) * 5f
          val rotatedPoints =
            rotatePoints(fx, fy, angle, floatArrayOf(fx - diagonal, fy, fx + diagonal, fy))

          // Rotate button
          drawRotateHandle(canvas, fx, fy, angle, innerRadius)

          // Line
          canvas.drawLine(
              rotatedPoints[0], rotatedPoints[1],
              rotatedPoints[2], rotatedPoints[3], paint
          )

          // Handle
          drawHandle(canvas, fx, fy, angle, outerRadius, Anchor.CENTER)
        }
        else -> {}
      }
    }
  }

  override fun onMotionEvent(event: PooledMotionEvent) {
    if (!isEnabled || !focusTypes.contains(focusSettings.focusMode))
      return
    // Pressing holds the overlay fully visible; releasing or cancelling restarts the delayed fade.
    when (event.action) {
      MotionEvent.ACTION_DOWN -> setAnimationActive(true)
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setAnimationActive(false)
    }
    updateFocusPositions()
    val transformedEvent = event.parent
    // A finished event resets the baseline and picks the handle; any other event is treated as a
    // move relative to that baseline.
    if (event.isFinished) {
      focusPoint.setFocus(
          focusSettings.focusX, focusSettings.focusY,
          focusSettings.innerRadius, focusSettings.outerRadius,
          focusSettings.focusAngle
      )

      // with a single pointer, detect which handle is touched
      if (event.pointerCount == 1) {
        val pos = transformedEvent.getMappedPoint(0)
        touchArea = getTouchArea(pos)
        // && binds tighter than ||, so this means (inner handle in RADIAL mode) or outer handle.
        if (touchArea === TouchArea.INNER_RADIUS &&
            focusSettings.focusMode == FocusSettings.MODE.RADIAL ||
            touchArea === TouchArea.OUTER_RADIUS) {
          // For handles that rotate or resize about the centre, the event point is set to the
          // focus centre.
          transformedEvent.setPoint(focusPoint.focusX, focusPoint.focusY)
        }
      }
    } else {
      // Rebuilding from the baseline means each move applies its diff to the gesture's starting
      // state, not to the previous move's result.
      focusTarget.setImageFocus(
          focusPoint.imageFocusX, focusPoint.imageFocusY,
          focusPoint.imageInnerRadius, focusPoint.imageOuterRadius,
          focusPoint.imageAngle
      )
      //Trapped rotation for some area
      if (touchArea === TouchArea.INNER_RADIUS &&
          focusSettings.focusMode == FocusSettings.MODE.RADIAL ||
          touchArea === TouchArea.OUTER_RADIUS) {
        transformedEvent.setPoint(focusPoint.focusX, focusPoint.focusY)
      }
      val diff = transformedEvent.getTransformDiff()
      // Change rotation ... depending on handle
      when (touchArea) {
        TouchArea.OUTER_RADIUS -> {
          //Rotate all
          focusTarget.setFocusAngle(focusTarget.focusAngle + diff.angleDiff)
          focusTarget.setOuterRadius(focusTarget.outerRadius + diff.distanceDiff)

          if (focusSettings.focusMode == FocusSettings.MODE.LINEAR) {
            // Linear mode keeps the inner radius at half the outer one: an outer radius of 200
            // gives 100.
            focusTarget.setInnerRadius(focusTarget.outerRadius / 2)
          }
        }
        TouchArea.INNER_RADIUS -> if (focusSettings.focusMode == FocusSettings.MODE.RADIAL) {
          focusTarget.setInnerRadius(focusTarget.innerRadius + diff.distanceDiff)
        } else if (focusSettings.focusMode == FocusSettings.MODE.MIRRORED) {
          // Un-rotating both points makes their y offsets perpendicular to the mirrored lines.
          val points = rotatePoints(
              focusPoint.focusX,
              focusPoint.focusY,
              owner.adjustAngle(-focusPoint.focusAngle),
              floatArrayOf(
                  diff.currentX, diff.currentY,
                  diff.startX, diff.startY
              )
          )
          //Our mirrored line can be rotated 180 degree,
          //so we should check min and max.
          val yCurrent: Float
          val yStart: Float
          // The grab side and the mirror flag pick the sign. Unmirrored, starting at y 400 above
          // focusY 500 and dragging to 380 grows the radius by 20.
          if (points[3] < focusPoint.focusY != owner.isMirrored) {
            yCurrent = points[3]
            yStart = points[1]
          } else {
            yCurrent = points[1]
            yStart = points[3]
          }
          focusTarget.setInnerRadius(focusTarget.innerRadius + (yCurrent - yStart))
        }
        TouchArea.NONE -> {
          // With no handle, the gesture pans, rotates and pinch-scales both radii together.
          focusTarget.moveBy(diff.xDiff, diff.yDiff)
          focusTarget.setFocusAngle(focusTarget.focusAngle + diff.angleDiff)
          focusTarget.setInnerRadius(focusTarget.innerRadius * diff.scale)
          focusTarget.setOuterRadius(focusTarget.outerRadius * diff.scale)

          // Keeps the centre inside the transformed image rect. If it is clamped, the baseline
          // moves by the same amount: right 1000 and focusX 1030 give an outDistX of -30.
          showState.getTransformedRect(owner, FrameRect.obtain()).run {
            //check clamp
            val outFx = MathUtils.clamp(focusTarget.focusX, left, right)
            val outFy = MathUtils.clamp(focusTarget.focusY, top, bottom)

            val outDistX = outFx - focusTarget.focusX
            val outDistY = outFy - focusTarget.focusY
            if (outDistX != 0f || outDistY != 0f) {
              focusPoint.setFocusPosition(focusPoint.focusX + outDistX,
                                           focusPoint.focusY + outDistY)
            }
            focusTarget.setFocusPosition(outFx, outFy)
            recycle()
          }
        }
      }

      // Writes model-space values back. The argument order here is x, y, angle, inner, outer.
      focusSettings.configureFocus(
          focusTarget.modelFocusX, focusTarget.modelFocusY,
          focusTarget.imageAngle,
          focusTarget.modelInnerRadius, focusTarget.modelOuterRadius
      )
      diff.recycle()
    }
    // The parent event is recycled after every call, whether or not a move was applied.
    transformedEvent.recycle()
    invalidate()
  }

  /**
   * Is the outer handle area touched
   *
   * @param touchPos the pixel position as given x-y FloatArray
   * @return true if the outer handle area is touched
   */
  protected fun isOuterRadiusTouched(touchPos: FloatArray): Boolean {
    // The handle points lie outerRadius above and below the centre, rotated like the drawn
    // handles. LINEAR checks only the first point, matching its single handle.
    val points = rotatePoints(
        focusPoint.focusX,
        focusPoint.focusY,
        focusPoint.focusAngle,
        floatArrayOf(
            focusPoint.focusX,
            focusPoint.focusY - focusPoint.outerRadius,
            focusPoint.focusX,
            focusPoint.focusY + focusPoint.outerRadius
        )
    )
    val distance = PointUtils.distance(touchPos[0], touchPos[1], points[0], points[1])

    return (if (focusSettings.focusMode != FocusSettings.MODE.LINEAR)
      min(PointUtils.distance(touchPos[0], touchPos[1], points[2], points[3]), distance)
    else
      distance) <= touchRadius * uiDensity
  }

  fun showFocus() {
    setAnimationActive(true)
  }

  fun refreshFocus() {
    invalidate()
  }

  /**
   * The rect argument is ignored; positions come from showState in updateFocusPositions.
   */
  override fun setImageRect(rect: Rect) {
    invalidate()
  }

  fun restartFocusAnimation() {
    // Restarts the delayed fade unless the mode is NO_FOCUS.
    if (focusSettings.focusMode !== FocusSettings.MODE.NO_FOCUS)
      setAnimationActive(false)
    invalidate()
  }

  @Synchronized
  protected fun rotatePoints(cx: Float, cy: Float, angle: Float, rotatePoints: FloatArray): FloatArray {
    matrix.reset()
    matrix.setRotate(angle, cx, cy)
    matrix.mapPoints(rotatePoints)
    return rotatePoints
  }

  /**
   * Active the animation
   *
   * @param active show ot not
   */
  protected fun setAnimationActive(active: Boolean) {
    // Active: stop the fade and hold the overlay at full visibility. Inactive: reset to 1 and
    // restart, so it stays visible for the delay, then fades.
    if (active) {
      animator.cancel()
      animationValue = 1f
    } else {
      animationValue = 1f
      animator.cancel()
      animator.start()
    }
    postInvalidateUi()
  }

  companion object {

    /**
     * The delay for the animation in milliseconds
     */
    @JvmField
    var animationDelay: Long = 2000L

    /**
     * The animation duration in milliseconds
     */
    @JvmField
    var animationDuration: Long = 500L

    /**
     * Tap or drag a wider area in the screen
     */
    @JvmField
    var touchRadius = 24f
    /**
     * Modes that get an overlay and respond to touch; NO_FOCUS and GAUSSIAN are excluded.
     */
    private val focusTypes = arrayListOf(
        FocusSettings.MODE.LINEAR,
        FocusSettings.MODE.MIRRORED,
        FocusSettings.MODE.RADIAL)

    private fun onAnimationUpdate(focusLayer: FocusLayer, animation: ValueAnimator) {
      // A non-Float animated value counts as 0, which hides the overlay.
      focusLayer.animationValue = animation.animatedValue as? Float ?: 0F
      focusLayer.postInvalidateUi()
    }
  }
}
