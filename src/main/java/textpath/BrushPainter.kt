package textpath

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.Shader
import brush.BrushState
import ly.img.android.pesdk.utils.ImageTransformContext
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Paints the dabs of one brush: a round white image, opaque up to the hardness and fading out to
 * its edge, as large as the brush in the pixels of [context].
 */
class BrushPainter(private val brush: BrushState, private val context: ImageTransformContext) {

  /** The dab image, made by [prepare]. */
  lateinit var paint: Bitmap
    private set

  private val colorPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
    colorFilter = PorterDuffColorFilter(brush.color or (0xFF shl 24), PorterDuff.Mode.SRC_IN)
    alpha = Color.alpha(brush.color)
  }

  fun prepare() {
    if (::paint.isInitialized) return
    val size = max(context.toAbsoluteSize(brush.size.toDouble()).roundToInt(), 1)
    val radius = size / 2f
    val hardness = brush.hardness.coerceIn(0f, 0.999f)
    paint = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    Canvas(paint).drawCircle(radius, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
      shader = RadialGradient(
        radius, radius, max(radius, 0.5f),
        intArrayOf(Color.WHITE, Color.WHITE, Color.TRANSPARENT), floatArrayOf(0f, hardness, 1f),
        Shader.TileMode.CLAMP
      )
    })
  }

  /** Draws one dab in the brush colour, centred at ([x], [y]). */
  fun drawAt(canvas: Canvas, x: Float, y: Float) {
    prepare()
    canvas.drawBitmap(paint, x - paint.width / 2f, y - paint.height / 2f, colorPaint)
  }
}
