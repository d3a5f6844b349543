/*
 * A setting that holds a list of values.
 */
package app.settings

open class ListSetting
