package app.state

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Interface providing access to state handler.
 */
interface StateHandlerProvider {
    /**
     * The state handler for accessing and modifying state.
     */
    val stateHandler: StateHandler
}
