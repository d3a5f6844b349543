/*
 * Draws a ruler with a tick every 5 units between min and max and a long mark at the value. Down
 * and move events map the touch x linearly onto the range, store the clamped result and tell the
 * changeListener with fromUser true. Other events are consumed without a change.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import ly.img.android.R

/**
 * A ruler-like slider from [min] to [max]: a drag moves its value, and the listener hears it.
 */
open class AdjustSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  interface ChangeListener {
    fun onSliderChanged(slider: AdjustSlider, value: Float, fromUser: Boolean)
  }

  var changeListener: ChangeListener? = null

  var min: Float = -45f
    set(value) {
      field = value
      invalidate()
    }

  var max: Float = 45f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Set by code, the value is taken as it is; the listener is not called.
   */
  var value: Float = 0f
    set(value) {
      // Values are clamped into [min, max]; changing min or max later only redraws and does not
      // clamp the stored value again.
      field = value.coerceIn(min, max)
      invalidate()
    }

  private val density = context.resources.displayMetrics.density
  private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.imgly_slider_track)
    strokeWidth = density
  }
  private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.imgly_slider_fill)
    strokeWidth = 3 * density
  }

  /**
   * Maps a value to an x position; an empty range puts everything at 0 instead of dividing by
   * zero.
   */
  private fun xOf(v: Float) = if (max == min) 0f else width * (v - min) / (max - min)

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!isEnabled) return false
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
        // Keeps a scrolling parent from taking over the drag.
        parent?.requestDisallowInterceptTouchEvent(true)
        // For example, with min -45, max 45 and a 900 px wide view, a touch at x 300 gives -45 +
        // 300/900 × 90 = -15; a width of 0 is treated as 1.
        val newValue = (min + (event.x / width.coerceAtLeast(1)) * (max - min)).coerceIn(min, max)
        if (newValue != value) {
          value = newValue
          changeListener?.onSliderChanged(this, newValue, true)
        }
      }
    }
    return true
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val height = resolveSize((48 * density).toInt(), heightMeasureSpec)
    setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val y = height / 2f
    // One tick every 5 units, the value as a long mark.
    var tick = kotlin.math.ceil(min / 5f) * 5f
    // The first tick is min rounded up to a multiple of 5, so min -42 starts at -40, and the range
    // -45 to 45 draws 19 ticks.
    while (tick <= max) {
      canvas.drawLine(xOf(tick), y - 6 * density, xOf(tick), y + 6 * density, tickPaint)
      tick += 5f
    }
    canvas.drawLine(xOf(value), 0f, xOf(value), height.toFloat(), markPaint)
  }
}
