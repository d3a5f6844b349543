package ly.img.android.pesdk.backend.layer

import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import transform.TransformMatrix

/**
 * The touches of a sprite layer (sticker, text, text design): a tap hits it inside its box on the
 * image, and while it is selected one finger moves it and two fingers scale and rotate it. [size]
 * reads its size and [place] sets its place, rotation and size; by default the size is its scale.
 */
class SpriteGesture(
    private val stateHandler: StateHandler,
    private val settings: SpriteLayerSettings,
    private val size: () -> Double = { settings.scale.toDouble() },
    private val place: (x: Double, y: Double, rotation: Float, size: Double) -> Unit = { x, y, rotation, size ->
      settings.startScreenX = x
      settings.startScreenY = y
      settings.scale = size.toFloat()
      settings.setRotation(rotation)
    }
) {

  /** Place, size and rotation at the start of a gesture. */
  private var startX = 0.0
  private var startY = 0.0
  private var startSize = 0.0
  private var startRotation = 0f

  /**
   * Moves, scales and rotates the layer while it is selected: the gesture's moves, distance and
   * angle since its start are taken from the screen into the image by [imageToScreen]. False if
   * the layer did not change.
   */
  fun onMotionEvent(event: PooledMotionEvent, imageToScreen: TransformMatrix): Boolean {
    if (stateHandler[LayerListSettings::class].selected !== settings || !settings.movable || settings.isPositionLocked) return false
    val imageSize = stateHandler[LoadState::class].imageSize
    if (imageSize.width <= 0 || imageSize.height <= 0) return false
    val diff = event.parent.getTransformDiff()
    // A new gesture, or a finger more or less, measures from here again.
    if (event.isActionDown || diff.xDiff == 0f && diff.yDiff == 0f && diff.scale == 1f && diff.angleDiff == 0f) {
      startX = settings.startScreenX
      startY = settings.startScreenY
      startSize = size()
      startRotation = settings.rotation
      diff.recycle()
      return false
    }
    val move = floatArrayOf(diff.xDiff, diff.yDiff)
    imageToScreen.getInverse().apply { mapVectors(move); recycle() }
    place(
        startX + move[0] / imageSize.width,
        startY + move[1] / imageSize.height,
        startRotation + diff.angleDiff,
        startSize * diff.scale
    )
    diff.recycle()
    return true
  }

  companion object {
    /**
     * Maps a layer's box of [width] x [height] (from its top left) to image pixels: centred on the
     * layer's place, scaled by [scale], flipped and rotated as the layer.
     */
    fun boxMatrix(settings: SpriteLayerSettings, width: Float, height: Float, scale: Float, imageWidth: Int, imageHeight: Int) = Matrix().apply {
      setTranslate(-width / 2f, -height / 2f)
      postScale(
          scale * if (settings.isHorizontalFlipped) -1f else 1f,
          scale * if (settings.isVerticalFlipped) -1f else 1f
      )
      postRotate(settings.rotation)
      postTranslate((settings.startScreenX * imageWidth).toFloat(), (settings.startScreenY * imageHeight).toFloat())
    }

    /** True where the event's first pointer (in image pixels) lies inside [box], which [boxToImage] places on the image. */
    fun isInside(event: PooledMotionEvent, box: RectF, boxToImage: Matrix): Boolean {
      val point = event.getMappedPoint(0)
      Matrix().also { boxToImage.invert(it) }.mapPoints(point)
      return box.contains(point[0], point[1])
    }
  }
}
