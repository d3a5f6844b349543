/*
 * Markers for dump entries: Unset skips a property, Value wraps one.
 */
package ly.img.android.pesdk.backend.model.state.manager

/**
 * @suppress
 */
interface SettingsDump {
  object Unset : SettingsDump
  data class Value(val value: Any?) : SettingsDump
}
