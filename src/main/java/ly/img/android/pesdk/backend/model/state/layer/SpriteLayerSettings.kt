package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/**
 * Base of the layers placed freely on the image (text, stickers): the place of their centre
 * relative to the image ([startScreenX], [startScreenY], 0..1), their [scale], rotation in degrees
 * and flips. A change of the place dispatches "<qualified>.SpriteLayer.POSITION".
 */
abstract class SpriteLayerSettings(parcel: Parcel?) : AbsLayerSettings(parcel) {

  var startScreenX: Double by PropertyBuilder(
      0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  var startScreenY: Double by PropertyBuilder(
      0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  var scale: Float by PropertyBuilder(
      1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  private var rotationValue: Float by PropertyBuilder(
      0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  var isHorizontalFlipped: Boolean by PropertyBuilder(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )
    private set

  var isVerticalFlipped: Boolean by PropertyBuilder(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )
    private set

  /** True while an option panel edits this layer. */
  var isEditing = false

  /** True while the place must be computed again from the start values. */
  var isMatrixDirty = false
    private set

  open fun getToolOptionsId(): String? = null

  open fun isTextEditable(): Boolean = false

  open fun isTextType(): Boolean = false

  open fun isResizable(): Boolean = true

  open fun getDefaultScale(): Float = 1f

  open fun qualifyEvent(event: String): String = event

  fun setMatrixDirty(dirty: Boolean) {
    isMatrixDirty = dirty
  }

  val rotation: Float
    get() = rotationValue

  fun setRotation(degrees: Float) {
    rotationValue = degrees
    reset(qualifyEvent("SpriteLayer.POSITION"))
  }

  fun flipHorizontal() {
    isHorizontalFlipped = !isHorizontalFlipped
    reset(qualifyEvent("SpriteLayer.FLIP"))
  }

  fun flipVertical() {
    isVerticalFlipped = !isVerticalFlipped
    reset(qualifyEvent("SpriteLayer.FLIP"))
  }

  /** Tells the listeners of the event that the value behind it changed. */
  protected fun reset(event: String) {
    dispatchEvent(event)
  }
}
