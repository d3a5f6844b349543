/*
 * Draws an analog clock on a fixed 1024 by 1024 canvas, showing the hour and minute read when the
 * sticker is created. The face is filled first, then stroked. The two hands are drawn last as one
 * path, running from the hour tip through the center to the minute tip, so they sit on top.
 */
package clock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import java.util.Calendar
import geometry.ImageSize
import sticker.CanvasSticker
import transform.TransformMatrix

open class ClockFaceSticker(
  context: Context,
  handColor: Int,
  faceColor: Int,
  outlineColor: Int
) : CanvasSticker(context) {
  private val outlinePaint = Paint().apply {
    isAntiAlias = true
    color = outlineColor
    style = Paint.Style.STROKE
    strokeWidth = OUTLINE_WIDTH
  }

  private val facePaint = Paint().apply {
    isAntiAlias = true
    color = faceColor
    style = Paint.Style.FILL
  }

  private val handPaint = Paint().apply {
    isAntiAlias = true
    color = handColor
    style = Paint.Style.STROKE
    strokeWidth = LINE_WIDTH
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.BEVEL
  }

  /**
   * Read once at construction, so draw never advances the time. HOUR is on the 12-hour clock, 0 to
   * 11.
   */
  private val calendar = Calendar.getInstance()
  private val hour = calendar.get(Calendar.HOUR)
  private val minute = calendar.get(Calendar.MINUTE)

  override fun calculateSize() = ImageSize(1024, 1024)

  override fun draw(canvas: Canvas) {
    val startHour = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
    val startMinute = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)
    TransformMatrix.obtain().apply {
      // Each tip starts straight above the center and is turned about it. Hour 3 gives 90 degrees,
      // and minute 15 also gives 90 degrees.
      setRotate(360f * hour / 12f, CENTER_X, CENTER_Y)
      mapPoints(startHour)
    }.recycle()

    TransformMatrix.obtain().apply {
      setRotate(360f * minute / 60f, CENTER_X, CENTER_Y)
      mapPoints(startMinute)
    }.recycle()

    val s = Path().apply {
      moveTo(startHour[0], startHour[1])
      lineTo(CENTER_X, CENTER_Y)
      lineTo(startMinute[0], startMinute[1])
    }
    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, facePaint)
    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
    canvas.drawPath(s, handPaint)
  }

  private companion object {

    const val CENTER_X = 512f
    const val CENTER_Y = 512f
    /**
     * 492 plus half the 40 px outline stroke reaches 512, the canvas edge.
     */
    const val RADIUS = 492f
    const val MINUTE_LINE_LENGTH = 355f
    const val HOUR_LINE_LENGTH = 265f
    const val OUTLINE_WIDTH = 40f
    const val LINE_WIDTH = 60f
  }
}
