/*
 * A setting that holds one option.
 */
package app.settings

open class OptionSetting
