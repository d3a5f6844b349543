/*
 * Declares a setting type that adds nothing to what ListSetting provides.
 */
package app.settings

class ListOptionSetting: ListSetting()
