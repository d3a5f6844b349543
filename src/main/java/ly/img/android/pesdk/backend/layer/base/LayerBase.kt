package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import androidx.annotation.Keep
import app.AppContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.UiLayerCallbacks
import app.state.StateHandlerAware

/**
 * This is the base class of all [Layer] wrapper. This handles the basic connection between the [Layer] and the [StateHandler].
 *
 * @property stateHandler is the shared [StateHandler] of the editor.
 */
abstract class LayerBase @Keep constructor(
  override var stateHandler: StateHandler) : UiLayerCallbacks, Layer,
  StateHandlerAware {

  /** This is true if the layer is currently attached to the state like input listener. */
  @JvmField
  protected var isAttached = false
  /** This flag is true while the layer is activated. */
  @JvmField
  protected var isEnabled = false
  /** This flag is true if the layer draws on the UI, see [onDrawUI]. */
  override var willDrawUi = false

  /** @see [EditorShowState] */
  protected val showState: EditorShowState by lazy {
    // Lazy, so the state model is looked up on first use and not while the constructor runs.
    stateHandler.getStateModel(EditorShowState::class.java)
  }

  /** This value is the result of [android.content.res.DisplayMetrics.density] */
  @JvmField
  protected var uiDensity = AppContext.getAppResource().displayMetrics.density

  override fun onDrawUI(canvas: Canvas) = Unit

  override fun onSizeChanged(width: Int, height: Int) = Unit

  /** Will be called if the layer is activated. @see [Layer]. */
  override fun onActivated() {
    isEnabled = true
  }

  /** Will be called if the layer is deactivated. @see [Layer] */
  override fun onDeactivated() {
    isEnabled = false
  }

  /**
   * Called from [onAttached] before the layer is registered at the [StateHandler].
   */
  open protected @Keep fun onAttachedToUI(stateHandler: StateHandler) = Unit

  /**
   * Called from [onDetached] after the layer is unregistered from the [StateHandler].
   */
  open protected @Keep fun onDetachedFromUI(stateHandler: StateHandler) = Unit

  /**
   * Only the first call after construction or after a detach does anything and returns true.
   * onAttachedToUI runs before register, so subclass setup is done before any state event
   * arrives.
   */
  override fun onAttached(): Boolean {
    if (!isAttached) {
      isAttached = true
      onAttachedToUI(stateHandler)
      stateHandler.register(this)
      return true
    }
    return false
  }

  /**
   * Requests an invalidation of the UI.
   *
   * @see [EditorShowState.invalidateUi]
   */
  fun postInvalidateUi() {
    showState.invalidateUi()
  }

  /**
   * This mirrors onAttached in reverse order. The listener is removed before onDetachedFromUI, so
   * no state event reaches a layer that is being torn down. Returns false if the layer is not
   * attached.
   */
  override fun onDetached(): Boolean {
    if (isAttached) {
      isAttached = false
      stateHandler.unregister(this)
      onDetachedFromUI(stateHandler)
      return true
    }
    return false
  }


}
