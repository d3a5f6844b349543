package events

import ly.img.android.pesdk.backend.model.state.manager.SettingsState

/**
 * What an event call gets from the binding that calls it.
 */
interface EventSetInterface {
  /** Calls [callback] with the subscriber after [delay] milliseconds; a repeat call restarts the delay. */
  fun callDelayed(delay: Int, rawObject: Any, callback: Callback)

  /** @return true if the event was already dispatched before the subscriber was registered */
  fun hasInitState(event: String): Boolean

  fun <StateClass : SettingsState<*>> getStateModel(stateClass: Class<StateClass>): StateClass

  fun interface Callback {
    fun call(caller: EventSetInterface, rawObject: Any)
  }
}
