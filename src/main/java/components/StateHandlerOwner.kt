package components

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A component that holds the editor's [StateHandler].
 */
interface StateHandlerOwner {
  val stateHandler: StateHandler
}
