/*
 * Shows a touchable bitmap handle that is anchored either at its centre or at its bottom centre.
 * The bitmap is decoded once in init and sets the layer size in raw pixels. Hit testing returns
 * the distance from the local origin.
 */
package layer.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.AppContext
import transform.FrameRect
import android.graphics.BitmapFactory
import ly.img.android.pesdk.utils.PointUtils
import ly.img.android.pesdk.utils.TransformedVector

class ThumbLayer(private val type: ThumbAnchor, resId: Int) : ShapeLayer() {

	private val bitmap: Bitmap

	enum class ThumbAnchor {
        CENTER,
        BOTTOM
    }

	init {
		// The bitmap is decoded once and kept for the layer's lifetime. Width and height are its
		// pixel dimensions, not scaled by density.
		bitmap = BitmapFactory.decodeResource(AppContext.getResources(), resId)

		when (type) {
			ThumbLayer.ThumbAnchor.BOTTOM -> getPivot().also {
				it[0] = 0.5f
				it[1] = 1f
			}
			ThumbLayer.ThumbAnchor.CENTER -> getPivot().also {
				it[0] = 0.5f
				it[1] = 0.5f
			}
		}
		setWidth(bitmap.width.toFloat())
		setHeight(bitmap.height.toFloat())

		setTouchable(true)
	}


	override fun drawContent(canvas: Canvas) {
		// Draws the whole bitmap into a rect of its own size, then releases that rect.
		val frame = FrameRect.obtain(0, 0, bitmap.width, bitmap.height)
		canvas.drawBitmap(bitmap, null, frame, getPaint())
		frame.recycle()
	}

	override fun distanceTo(vectorPos: TransformedVector): Float {
		val point = TransformedVector.obtain()
		point.setTransformation(getTransformation())
		point.setPosition(vectorPos.x, vectorPos.y)
		val dist = PointUtils.distance(0f, 0f, point.x, point.y)
		point.recycle()
		return dist
	}

	override fun getDrawColor(): Int {
		return defaultColor
	}

	companion object {

		/**
		 * defaultColor is shared by every thumb and can be reassigned at runtime.
		 */
		@JvmField
		var defaultColor = Color.WHITE
	}

}
