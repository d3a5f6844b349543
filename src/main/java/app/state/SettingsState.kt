package app.state

import config.ConfigOption
import config.ConfigType
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Interface for accessing configuration settings within a state hierarchy.
 * Provides type-safe access to settings objects.
 */
interface SettingsState : StateSnapshot {

    /**
     * @return The configuration type of this state.
     */
    fun getSettingsGroup(): ConfigType

    /**
     * Checks the provided option against this state's configuration.
     *
     * @param option The option to check.
     */
    fun isEnabled(option: ConfigOption): Boolean

    /**
     * Retrieves a specific settings object by its class type.
     *
     * @param clazz The class type of the settings to retrieve.
     * @return The settings object.
     */
    fun <StateClass : Settings<*>> getSettings(clazz: Class<StateClass>?): StateClass

    /**
     * Resets the settings of the specified class type.
     *
     * @param clazz The class type of the settings to reset.
     */
    fun resetSettings(clazz: Class<out Settings<*>>)
}
