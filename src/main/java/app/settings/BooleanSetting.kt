/*
 * Stores a boolean through the inherited integer setter, as 1 for true and 0 for false.
 */
package app.settings

class BooleanSetting: IntSetting() {
    fun setEnabled(enabled: Boolean) {
        setValue(if (enabled) 1 else 0)
    }
}
