package ly.img.android.pesdk.backend.model.state.manager

/**
 * Base class of the state models that live only in a [StateHandler]: runtime state that is neither
 * parceled nor carried in a [SettingsList].
 */
abstract class ImglyState : SettingsState<Enum<*>>() {

  /**
   * Dispatches the event at once.
   */
  fun dispatchEvent(event: String) {
    notifyChanged(event, true)
  }

  fun <StateClass : SettingsState<*>> getStateModel(stateClass: Class<StateClass>): StateClass = getState(stateClass)

  inline fun <reified StateClass : SettingsState<*>> getState(): StateClass = getState(StateClass::class.java)
}
