package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/**
 * Base of the layers placed freely on the image (text, stickers): the place of their centre
 * relative to the image ([startScreenX], [startScreenY], 0..1), their [scale], rotation in degrees
 * and flips. A change of the place dispatches "<qualified>.SpriteLayer.POSITION", a change of the
 * time in which it shows "SpriteLayerSettings.START_TIME" or "SpriteLayerSettings.END_TIME".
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

  /** The first moment of a video in which the layer shows, in nanoseconds. */
  var startTime: Long by PropertyBuilder(
      0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayerSettings.START_TIME"),
      null, null, null, null, null
  )

  /** The last moment of a video in which the layer shows, in nanoseconds. */
  var endTime: Long by PropertyBuilder(
      Long.MAX_VALUE, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayerSettings.END_TIME"),
      null, null, null, null, null
  )

  /** True while touches may move, scale and rotate the layer. */
  var movable = true

  /** True where the layer stays at the place it was given. */
  var isPositionLocked = false

  /** True once the layer has a place of its own; else its layer places it when it first draws. */
  var hasInitialPosition = false

  /** Held by the layer while it draws and by a change that swaps what it draws. */
  val lock = ReentrantLock()

  /** True between [beginUpdate] and [endUpdate]: the layer keeps its last picture meanwhile. */
  @Volatile
  var isUpdating = false
    private set

  /** True after [beginRendering] until the layer has made its picture again from the source. */
  @Volatile
  var needsRendering = false

  fun beginUpdate() {
    isUpdating = true
  }

  /** The source changed in kind: the layer makes its picture afresh. */
  fun beginRendering() {
    needsRendering = true
  }

  fun endUpdate() {
    isUpdating = false
    reset(qualifyEvent("SpriteLayer.POSITION"))
  }

  open fun getVersion(): Int = 1

  /** True where scaling keeps the width to height ratio of the layer. */
  open fun isFixedAspect(): Boolean = true

  /** True while an option panel edits this layer. */
  var isEditing = false

  /** True while the place must be computed again from the start values. */
  var isMatrixDirty = false
    private set

  open fun getToolOptionsId(): String? = null

  override val toolId: String?
    get() = getToolOptionsId()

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
