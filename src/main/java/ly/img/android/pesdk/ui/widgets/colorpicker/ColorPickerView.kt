/*
 * Shows a horizontal rainbow bar and turns touches into colours at full saturation and brightness.
 * The x of a touch becomes a hue, that hue becomes selectedColor, and the colour then goes to the
 * listener. onDraw reads the hue back out of selectedColor to place a marker on the bar. The
 * gradient shader depends on the width, so onSizeChanged has to run before the bar draws.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A hue bar: a touch picks the fully saturated colour at that point and tells the listener.
 */
open class ColorPickerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  interface OnColorSelectionListener {
    fun onColorPickerSelection(color: Int)
  }

  var listener: OnColorSelectionListener? = null

  /**
   * The colour shown as selected; set by code it does not reach the listener.
   */
  var selectedColor: Int = Color.WHITE
    set(value) {
      field = value
      invalidate()
    }

  private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = 3 * context.resources.displayMetrics.density
  }
  /**
   * Seven stops with hues 0, 60, ..., 360 degrees, spread evenly across the width because the
   * gradient is given no positions.
   */
  private val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }

  /**
   * Clamped to 0..1 of the width; the minimum width of 1 avoids dividing by zero before layout.
   * Example: x = 150 on a 300 px bar gives hue 180, which is cyan.
   */
  private fun hueAt(x: Float) = (x / width.coerceAtLeast(1)).coerceIn(0f, 1f) * 360f

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
        selectedColor = Color.HSVToColor(floatArrayOf(hueAt(event.x), 1f, 1f))
        listener?.onColorPickerSelection(selectedColor)
      }
    }
    // The event is always consumed, so the view keeps getting the moves of the gesture.
    return true
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    barPaint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, hues, null, Shader.TileMode.CLAMP)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), barPaint)
    val hsv = FloatArray(3)
    Color.colorToHSV(selectedColor, hsv)
    val x = hsv[0] / 360f * width
    // Black on bright colours and white on dark ones, so the marker stays visible.
    markPaint.color = if (hsv[2] > 0.5f) Color.BLACK else Color.WHITE
    canvas.drawRect(x - 4, 0f, x + 4, height.toFloat(), markPaint)
  }
}
