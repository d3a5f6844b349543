package app.state

import components.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Interface for components that require access to a [StateHandler].
 *
 * Implement this interface to receive a StateHandler instance via injection.
 */
interface StateHandlerAware : StateHandlerOwner {
    /**
     * Sets the state handler for this component.
     *
     * @param stateHandler The state handler to inject
     */
    fun setStateHandler(stateHandler: StateHandler)

    /**
     * Injects the state handler by passing it to [setStateHandler].
     */
    fun injectStateHandler(stateHandler: StateHandler) {
        // An override that skips setStateHandler bypasses it, so injected handlers would not go
        // through that setter.
        setStateHandler(stateHandler)
    }
}
