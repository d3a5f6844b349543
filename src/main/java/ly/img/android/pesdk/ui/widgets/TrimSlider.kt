package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import composition.VideoClip
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import trim.TrimAttrs
import kotlin.math.abs

/**
 * The time line of the video (or of the [selectedVideo] clip) with the trimmed range between two
 * handles. Dragging a handle sets the trim start or end in [TrimSettings], which clamps it, or
 * where a subclass shows another range, that range ([rangeStart], [rangeEnd]).
 */
open class TrimSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  val themeReader = ThemeReader(context)

  /** The clip whose length the line shows; null for the whole video. */
  var selectedVideo: VideoClip? = null
    set(value) {
      field = value
      invalidate()
    }

  protected var stateHandler: StateHandler? = null
  private var dragsStart: Boolean? = null
  private val handleWidth = 12f * resources.displayMetrics.density
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val rect = RectF()

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler = try {
      StateHandler.findInViewContext(context)
    } catch (e: IllegalStateException) {
      null
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler = null
  }

  /** Shows the current trim range again. */
  fun refresh() {
    postInvalidate()
  }

  /** The range between the handles: the trim, whose start TrimSettings calls trimLength. */
  protected open var rangeStart: Long
    get() = stateHandler!![TrimSettings::class].trimLength
    set(value) = stateHandler!![TrimSettings::class].setTrimStart(value)

  protected open var rangeEnd: Long
    get() = stateHandler!![TrimSettings::class].endTime
    set(value) = stateHandler!![TrimSettings::class].setTrimEndTime(value)

  private val duration: Long
    get() = selectedVideo?.duration ?: stateHandler?.get(VideoState::class)?.duration ?: -1L

  private fun timeToX(time: Long): Float {
    val length = duration.takeIf { it > 0 } ?: return handleWidth
    return handleWidth + (width - 2 * handleWidth) * (time.toDouble() / length).toFloat().coerceIn(0f, 1f)
  }

  private fun xToTime(x: Float): Long {
    val length = duration.coerceAtLeast(0L)
    return (length * ((x - handleWidth) / (width - 2 * handleWidth)).coerceIn(0f, 1f).toDouble()).toLong()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // With the video's height the line fills the view; else it is a thin bar in the middle.
    val useVideoHeight = themeReader.getBoolean(TrimAttrs.imgly_ui_trim_use_video_height, false)
    val barTop = if (useVideoHeight) 0f else height / 3f
    val barBottom = if (useVideoHeight) height.toFloat() else height * 2f / 3f

    paint.color = Color.DKGRAY
    canvas.drawRect(handleWidth, barTop, width - handleWidth, barBottom, paint)
    if (stateHandler == null || duration <= 0) return

    val startX = timeToX(rangeStart)
    val endX = timeToX(rangeEnd)
    paint.color = Color.rgb(0x42, 0xA5, 0xF5)
    canvas.drawRect(startX, barTop, endX, barBottom, paint)
    paint.color = Color.rgb(0xFF, 0xC1, 0x07)
    rect.set(startX - handleWidth, 0f, startX, height.toFloat())
    canvas.drawRect(rect, paint)
    rect.set(endX, 0f, endX + handleWidth, height.toFloat())
    canvas.drawRect(rect, paint)
    paint.color = Color.WHITE
    val playX = timeToX(stateHandler!![VideoState::class].currentTime)
    canvas.drawRect(playX - 1f, 0f, playX + 1f, height.toFloat(), paint)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (stateHandler == null) return false
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // The handle nearer to the touch is dragged.
        dragsStart = abs(event.x - timeToX(rangeStart)) <= abs(event.x - timeToX(rangeEnd))
      }
      MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
        val time = xToTime(event.x)
        when (dragsStart) {
          true -> rangeStart = time
          false -> rangeEnd = time
          null -> return false
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) dragsStart = null
        invalidate()
      }
      MotionEvent.ACTION_CANCEL -> dragsStart = null
    }
    return true
  }
}
