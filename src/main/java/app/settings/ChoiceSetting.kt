/*
 * A setting that holds one choice out of several.
 */
package app.settings

open class ChoiceSetting
