package frames

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.config.FrameConfig

/**
 * Draws a frame on a Canvas.
 */
object FrameRenderer {

  /**
   * Draws the frame's pattern as a border inside [rect], [scale] times the shorter side thick;
   * [region] is the part of the stage that the canvas shows.
   */
  @JvmStatic
  fun drawFrame(config: FrameConfig, canvas: Canvas, rect: Rect, region: RectF, scale: Float) {
    val bitmap = config.pattern?.source?.bitmap ?: return
    val thickness = scale * minOf(rect.width(), rect.height())
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    canvas.save()
    canvas.translate(-region.left, -region.top)
    val l = rect.left.toFloat()
    val t = rect.top.toFloat()
    val r = rect.right.toFloat()
    val b = rect.bottom.toFloat()
    canvas.drawBitmap(bitmap, null, RectF(l, t, r, t + thickness), paint)
    canvas.drawBitmap(bitmap, null, RectF(l, b - thickness, r, b), paint)
    canvas.drawBitmap(bitmap, null, RectF(l, t + thickness, l + thickness, b - thickness), paint)
    canvas.drawBitmap(bitmap, null, RectF(r - thickness, t + thickness, r, b - thickness), paint)
    canvas.restore()
  }
}
