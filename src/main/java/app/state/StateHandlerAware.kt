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
     * The state handler of this component; its setter takes the injected one.
     */
    override var stateHandler: StateHandler

    /**
     * Injects the state handler through the [stateHandler] setter.
     */
    fun injectStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    object StateHandlerInjector {
        @JvmStatic
        fun injectStateHandler(component: StateHandlerAware, stateHandler: StateHandler) {
            component.injectStateHandler(stateHandler)
        }
    }
}
