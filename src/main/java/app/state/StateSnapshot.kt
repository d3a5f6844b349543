package app.state

import android.os.Parcelable
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.manager.SettingsState

/**
 * Interface for accessing state snapshots.
 * Provides type-safe access to state objects by class.
 */
interface StateSnapshot : Parcelable {
    /**
     * Retrieves a state object by its class.
     *
     * @param StateClass The type of state to retrieve
     * @param stateClass Class of the desired state
     * @return The state object
     */
    fun <StateClass : SettingsState<*>> getState(stateClass: KClass<StateClass>?): StateClass
}
