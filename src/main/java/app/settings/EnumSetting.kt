/*
 * A setting that holds the index of the chosen enum constant.
 */
package app.settings

open class EnumSetting {
    var index: Int = 0
}
