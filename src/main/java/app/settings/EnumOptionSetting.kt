/*
 * Stores an AssetMode as its ordinal in the inherited index, and uses 0 when the mode is null.
 */
package app.settings

import app.export.AssetMode

class EnumOptionSetting: EnumSetting() {
    fun setMode(mode: AssetMode?) {
        if (mode == null) {
            this.index = 0
        } else {
            this.index = mode.ordinal
        }
    }
}
