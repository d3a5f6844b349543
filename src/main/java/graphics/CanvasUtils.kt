package graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import transform.FrameRect

object CanvasUtils {

  /**
   * Tints what the paint draws with [color], keeping the drawn shape's alpha.
   */
  @JvmStatic
  fun applyColor(paint: Paint, color: Int) {
    paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
  }

  /**
   * Draws the image of [source] centred in [rect], placed as [mode] says. Nothing is drawn when the
   * source gives no bitmap.
   */
  @JvmStatic
  fun drawImage(canvas: Canvas, source: ImageSource, rect: RectF, paint: Paint, mode: ScaleMode) {
    val bitmap = source.bitmap ?: return
    val scale = when (mode) {
      ScaleMode.FIT -> minOf(rect.width() / bitmap.width, rect.height() / bitmap.height)
      ScaleMode.CENTER -> 1f
    }
    val width = bitmap.width * scale
    val height = bitmap.height * scale
    val target = FrameRect.obtain(
      rect.centerX() - width / 2, rect.centerY() - height / 2,
      rect.centerX() + width / 2, rect.centerY() + height / 2
    )
    canvas.drawBitmap(bitmap, null, target, paint)
    target.recycle()
  }

  /**
   * Renders the part of [bitmap] under [frameRect], moved by [x], [y], into a new bitmap of the
   * rect's size.
   */
  @JvmStatic
  fun renderBitmap(bitmap: Bitmap, frameRect: RectF, x: Float, y: Float): Bitmap {
    val result = Bitmap.createBitmap(frameRect.width().toInt(), frameRect.height().toInt(), Bitmap.Config.ARGB_8888)
    Canvas(result).drawBitmap(bitmap, x - frameRect.left, y - frameRect.top, null)
    return result
  }
}
