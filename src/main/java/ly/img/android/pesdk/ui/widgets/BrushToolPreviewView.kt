package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import brush.BrushState
import ly.img.android.pesdk.utils.ImageTransformContext
import textpath.BrushPainter

/**
 * Shows one dab of the brush, as large and as hard as it paints, in the middle of the view.
 */
class BrushToolPreviewView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private var size = 0f
  private var hardness = 0.5f
  private var painter: BrushPainter? = null

  /** Converts sizes on the editor's stage into sizes in this view. */
  val relativeContext = RelativeContext()

  /** The dab's diameter in pixels. */
  fun setSize(size: Float) {
    this.size = size
  }

  fun setHardness(hardness: Float) {
    this.hardness = hardness
  }

  /** Remakes the dab from the size and hardness and draws it again. */
  fun refreshPreview() {
    painter = BrushPainter(BrushState(size, hardness, Color.WHITE), PIXEL_CONTEXT)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    painter?.drawAt(canvas, width / 2f, height / 2f)
  }

  inner class RelativeContext {
    /** Stage and view both measure in screen pixels, so only the view's own scale applies. */
    fun toViewSize(size: Float): Double = (size * scaleX).toDouble()
  }

  private companion object {
    /** Relative sizes in a one-pixel rect are pixels. */
    val PIXEL_CONTEXT = ImageTransformContext(Rect(0, 0, 1, 1))
  }
}
