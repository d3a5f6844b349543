/*
 * Declares a setting type that adds nothing to what OptionSetting provides.
 */
package app.settings

class ToggleSetting: OptionSetting()
