package app.state

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Interface providing access to state handler.
 */
interface StateHandlerProvider {
    /**
     * Gets the state handler for accessing and modifying state.
     *
     * @return The state handler instance
     */
    fun getStateHandler(): StateHandler
}
