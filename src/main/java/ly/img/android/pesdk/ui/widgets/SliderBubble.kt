package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import extensions.dpToPx
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.MathUtils
import app.state.StateHandlerAware
import uiresources.ColorIds

/**
 * A bubble widget that can hang on the top of an slider widget or view
 */
@Suppress("unused", "MemberVisibilityCanBePrivate", "DeprecatedCallableAddReplaceWith")
class SliderBubble(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
  AppCompatTextView(context, attrs, defStyle),
  StateHandlerAware {
  override var stateHandler: StateHandler =
    if (!isInEditMode) StateHandler.findInViewContext(context) else StateHandler(context)
  private var density: Float = context.resources.displayMetrics.density
  private val path: Path = Path()
  private val anchorLocation = intArrayOf(0, 0)
  private val ownLocation = intArrayOf(0, 0)
  private val screenMaxPos = intArrayOf(0, 0)
  private var hostView: ViewGroup? = null
  private var anchorView: View? = null
  private var paint: Paint = Paint().apply {
    isAntiAlias = true
    color = ClassUtils.getColor(context, paintColor, null)
  }
  /**
   * The offset between the hype (thumb) position and
   * where the bubble will be anchored
   */
  private var offsetThumbX = 0f
    set(value) {
      // The path is rebuilt only when the offset really changes.
      if (value != field) {
        field = value
        updatePath()
      }
    }

  private var thumbX = 0f
  private var thumbY = 0f

  /**
   * Reuses one array instead of allocating on every positionAt call; the values are the screen
   * size in pixels.
   */
  private fun getScreenMaxPos(): IntArray {
    screenMaxPos.apply {
      val metrics = context.resources.displayMetrics
      set(0, metrics.widthPixels)
      set(1, metrics.heightPixels)
    }
    return screenMaxPos
  }

  private fun setHangIn(parent: ViewGroup?) {
    // Removes the bubble from any previous host first; a null parent only detaches it.
    hostView?.removeView(this)
    hostView = parent

    parent?.addView(this, ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ))
  }

  /**
   * Remove this view from it's anchor and root
   */
  fun detach() {
    setHangIn(null)
    anchorView = null
  }

  /**
   * Shows this bubble at a given position on the anchor
   *
   * @param text the text shown on the bubble
   * @param x The offset of the anchor. So the agency point  will not moud on the X axis
   * @param y The position on the anchor to point to (Y-Axis)
   */
  fun showAt(text: String, x: Float = thumbX, y: Float = thumbY) {
    setText(text)
    positionAt(x, y)
  }

  /**
   * The Transform of the view and the anchor will not going to be saved.
   * So that the thumb x can still float
   *
   * @param x The offset of the anchor. So the agency point  will not moud on the X axis
   * @param y The position on the anchor to point to (Y-Axis)
   */
  fun positionAt(x: Float, y: Float) {
    anchorView?.getLocationOnScreen(anchorLocation)
    getLocationOnScreen(ownLocation)


    // Clamps the bubble centre so the bubble stays on screen. With the anchor at screen x 100,
    // width 200 and screen width 1080, thumbX is kept between 0 and 880, so the bubble's left edge
    // is at least 0 and its right edge at most 1080.
    val thumbX = MathUtils.clamp(
        x,
        0f - anchorLocation[0] + width / 2f,
        getScreenMaxPos()[0] - width / 2f - anchorLocation[0]
    )

    this.thumbX = thumbX
    this.thumbY = y
    // The part of x cut off by the clamp moves the triangle tip, so it still points at the
    // requested x.
    offsetThumbX = x - thumbX

    // Maps anchor-relative positions into the parent's coordinates, using the gap between this
    // view's own x and its screen position.
    val deltaX = this.x - ownLocation[0] + anchorLocation[0]
    val deltaY = this.y - ownLocation[1] + anchorLocation[1]
    translationX = thumbX + deltaX - width / 2f
    // Puts the bottom edge, where the triangle tip is, at y.
    translationY = y + deltaY - height
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawPath(path, paint)
    // The shape is drawn before the text so the text appears on top.
    super.onDraw(canvas)
  }

  /**
   * We need to calculate the path data for drawing the triangle and rectangle shape.
   * Which is based on the natural size of this view.
   */
  @Synchronized
  private fun updatePath() {
    // Sacle the triangle;
    val scale = 1 * density
    // The triangle is 10 dp tall with a 20 dp base, and the base ends are clamped to the bubble
    // width. With width 200 and no offset, the tip is at x 100.
    val triangleHeight = 10 * scale
    val offsetX = width / 2f + offsetThumbX


    path.reset()
    path.moveTo(0f, 0f)
    path.lineTo(width.toFloat(), 0f)
    path.lineTo(width.toFloat(), height - triangleHeight)

    path.lineTo(MathUtils.clamp(offsetX + 10 * scale, 0f, width.toFloat()),
        (height - triangleHeight))
    path.lineTo(offsetX, height.toFloat())
    path.lineTo(MathUtils.clamp(offsetX - 10 * scale, 0f, width.toFloat()),
        (height - triangleHeight))

    path.lineTo(0f, height - triangleHeight)
    path.lineTo(0f, 0f)

    path.close()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updatePath()
  }

  init {
    // Enable drawing of the bubble shape in onDraw
    setWillNotDraw(false)
    // Bottom padding is larger than the top, keeping the text above the triangle.
    setPadding(10f.dpToPx(), 5f.dpToPx(),
        10f.dpToPx(), 15f.dpToPx())

    setTextColor(ClassUtils.getColor(context, textColor, null))
  }

  /**
   * The colours are read when a bubble is built, so changing them affects only bubbles created
   * later.
   */
  companion object {
    /**
     * Set the background color for the bubble
     */
    @JvmField
    var paintColor: Int = ColorIds.ui_slider_bubble

    /**
     * Set the text color of the bubble
     */
    @JvmField
    var textColor: Int = ColorIds.ui_slider_bubble_text

    @JvmStatic
    fun createFor(
      slider: View
    ) = createAndAttach(slider)

    fun createAndAttach(
      anchor: View, text: String? = null
    ): SliderBubble {
      // The bubble hangs in the activity's content view, not in the slider, so it can draw outside
      // the slider's bounds.
      val root = anchor.rootView.findViewById<ViewGroup>(android.R.id.content)
      val sliderBubble = SliderBubble(anchor.context, null, 0)
      sliderBubble.text = text ?: ""
      sliderBubble.setHangIn(root)
      sliderBubble.anchorView = anchor
      return sliderBubble
    }
  }
}
