/*
 * A setting that holds one integer value.
 */
package app.settings

open class IntSetting {
    private var value: Int = 0

    fun setValue(value: Int) {
        this.value = value
    }
}
