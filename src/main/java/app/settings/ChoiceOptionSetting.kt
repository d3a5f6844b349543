/*
 * Declares a setting type that adds nothing to what ChoiceSetting provides.
 */
package app.settings

class ChoiceOptionSetting: ChoiceSetting()
