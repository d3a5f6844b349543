package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base class of the settings of one layer of the image: held in the [LayerListSettings] and
 * attached to the editor's [StateHandler] there.
 */
abstract class AbsLayerSettings : ImglySettings {

  constructor() : super()

  protected constructor(parcel: Parcel?) : super(parcel)

  /** The tool that edits this layer, or null. */
  open val toolId: String?
    get() = null

  /** True for a layer that stays in the list for the whole session. */
  open val isPersistent: Boolean
    get() = false

  /** The order among layers, higher above; null for no preference. */
  open val priority: Int?
    get() = null

  /** False where the product lacks the layer's feature. */
  open val isLayerEnabled: Boolean
    get() = true

  /**
   * Attaches the layer settings to the handler, then [onStateHandlerAttached].
   */
  open fun initStateHandler(stateHandler: StateHandler) {
    if (getStateHandler() !== stateHandler) {
      attachToHandler(stateHandler)
    }
    onStateHandlerAttached(stateHandler)
  }

  protected open fun onStateHandlerAttached(stateHandler: StateHandler) {
  }

  /** Makes the layer that shows these settings in the editor. */
  abstract fun createLayer(): Layer

  private var layerValue: Layer? = null

  /** The layer of these settings, made on first use (after the state handler is attached). */
  val layer: Layer
    @Synchronized get() = layerValue ?: createLayer().also { layerValue = it }

  /**
   * True while the layer's tool is open: the layer is then activated, it shows its handles and
   * takes touches.
   */
  var isInEditMode = false
    set(value) {
      if (field != value) {
        field = value
        if (value) layer.onActivated() else layer.onDeactivated()
      }
    }

  /** Makes the layer and attaches it to the editor's state. */
  protected fun attachLayer() {
    layer.onAttached()
  }
}
