package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.views.UiLayerCallbacks

/**
 * A layer of the editor: made by its settings ([ly.img.android.pesdk.backend.model.state.AbsLayerSettings.createLayer]),
 * attached to the editor's view, activated while its tool is open.
 */
interface Layer : UiLayerCallbacks {
  fun onActivated()

  fun onDeactivated()

  /** Returns `true` if the layer was not attached before. */
  fun onAttached(): Boolean

  /** Returns `true` if the layer was attached before. */
  fun onDetached(): Boolean
}
