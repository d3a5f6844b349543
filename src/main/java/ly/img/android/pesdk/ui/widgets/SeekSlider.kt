package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import ly.img.android.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A horizontal slider from [min] to [max] in [steps] steps. A drag moves the value to the nearest
 * step, and near [snapValue] to it; the listener hears each change and the end of the drag.
 */
open class SeekSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  /**
   * Hears the value of a drag: each change, and the value where it stopped.
   */
  interface OnSeekBarChangeListener {
    fun onSeekChanged(slider: SeekSlider, value: Float)
    fun onSeekStopped(slider: SeekSlider, value: Float)
  }

  var onSeekBarChangeListener: OnSeekBarChangeListener? = null

  var min: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  var max: Float = 1f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Set by code, the value is taken as it is; the listener is not called.
   */
  var value: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * The number of steps between min and max; 0 for a stepless slider.
   */
  private var steps: Int = 0

  /**
   * A value that a drag snaps to when it comes within two steps (or 2 % of the range) of it.
   */
  var snapValue: Float? = null

  /**
   * Where the filled part of the track starts.
   */
  var neutralStartPoint: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Makes the text shown for a value.
   */
  var stringProducer: (Float) -> String = { String.format("%.0f", it * 100) }

  /**
   * The value as a part of the range, 0 to 1.
   */
  var percentageProgress: Float
    get() = if (max == min) 0f else (value - min) / (max - min)
    set(progress) {
      value = min + progress * (max - min)
    }

  private val density = context.resources.displayMetrics.density
  private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.imgly_slider_track)
    strokeWidth = 2 * density
  }
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.imgly_slider_fill)
    strokeWidth = 3 * density
  }
  private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = ContextCompat.getColor(context, R.color.imgly_slider_thumb)
  }
  private val thumbRadius = 8 * density

  fun setRange(min: Float, max: Float) {
    this.min = min
    this.max = max
  }

  fun setSteps(steps: Int) {
    this.steps = steps
  }

  /**
   * The value a drag to this point of the track gives: clamped to the range, on the nearest step,
   * or the snap value when near it.
   */
  protected open fun valueAt(x: Float): Float {
    val width = (this.width - 2 * thumbRadius).coerceAtLeast(1f)
    var progress = ((x - thumbRadius) / width).coerceIn(0f, 1f)
    if (steps > 0) {
      progress = (progress * steps).roundToInt() / steps.toFloat()
    }
    var result = min + progress * (max - min)
    snapValue?.let { snap ->
      val range = abs(max - min)
      val distance = if (steps > 0) 2 * range / steps else range * 0.02f
      if (abs(result - snap) <= distance) {
        result = snap
      }
    }
    return result
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!isEnabled) return false
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
        parent?.requestDisallowInterceptTouchEvent(true)
        val newValue = valueAt(event.x)
        if (newValue != value) {
          value = newValue
          onSeekBarChangeListener?.onSeekChanged(this, newValue)
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        onSeekBarChangeListener?.onSeekStopped(this, value)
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
    val start = thumbRadius
    val width = (this.width - 2 * thumbRadius).coerceAtLeast(0f)
    fun xOf(v: Float) = start + width * (if (max == min) 0f else ((v - min) / (max - min)).coerceIn(0f, 1f))
    canvas.drawLine(start, y, start + width, y, trackPaint)
    canvas.drawLine(xOf(neutralStartPoint), y, xOf(value), y, fillPaint)
    canvas.drawCircle(xOf(value), y, thumbRadius, thumbPaint)
  }
}
