package ly.img.android.pesdk.backend.layer.base

import android.graphics.Rect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import transform.TransformMatrix

/**
 * The base of the layers that only draw on the UI ([onDrawUI]) and take touches, with no GL part.
 * [screenMatrix] (also [transformation]) maps image coordinates to the view, [viewBounds] is the
 * view's size; both follow the [EditorShowState].
 */
abstract class AbstractLayer(stateHandler: StateHandler) : LayerBase(stateHandler) {

  /** Maps image coordinates to the view, updated in [onShowStateChanged]. */
  @JvmField
  protected val screenMatrix: TransformMatrix = TransformMatrix.obtainPermanent()

  /** The view's bounds, updated in [onSizeChanged]. */
  @JvmField
  protected val viewBounds = Rect()

  /**
   * Maps the image's place on the stage, moved to the origin (stage pixels), to the view: the
   * frame in which focus handles are measured.
   */
  @JvmField
  protected val owner: TransformMatrix = TransformMatrix.obtainPermanent()

  /** The image's place on the stage. */
  protected val imageRect: Rect
    get() = showState.imageRect

  /** The same matrix as [screenMatrix]. */
  protected val transformation: TransformMatrix
    get() = screenMatrix

  init {
    willDrawUi = true
  }

  /** Takes the image to screen transformation from the show state and redraws. */
  protected open fun onShowStateChanged(showState: EditorShowState) {
    takeTransformation(showState)
    invalidate()
  }

  override fun onSizeChanged(width: Int, height: Int) {
    viewBounds.set(0, 0, width, height)
    onShowStateChanged(showState)
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    takeTransformation(showState)
  }

  private fun takeTransformation(showState: EditorShowState) {
    showState.obtainImageToScreenUITransformation().apply { screenMatrix.set(this); recycle() }
    val image = showState.imageRect
    owner.setTranslate(image.left.toFloat(), image.top.toFloat())
  }

  /** Redraws the UI. */
  fun invalidate() {
    postInvalidateUi()
  }

  override val isSelectable: Boolean
    get() = false

  override fun doRespondOnClick(event: PooledMotionEvent) = false

  override fun onMotionEvent(event: PooledMotionEvent) = Unit

  override fun setImageRect(rect: Rect) = Unit

  override fun isRelativeToCrop() = true
}
