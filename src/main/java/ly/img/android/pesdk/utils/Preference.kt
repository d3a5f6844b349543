package ly.img.android.pesdk.utils

import android.content.Context
import android.content.SharedPreferences
import app.AppContext

/**
 * A value kept across app starts in the app's shared preferences, under the name of its key.
 */
abstract class Preference<T>(key: PreferenceKey) {
    protected val descriptor: PreferenceDescriptor = key.preference

    protected val preferences: SharedPreferences
        get() = AppContext.get().getSharedPreferences("ly.img.android.preferences", Context.MODE_PRIVATE)

    abstract fun get(): T

    abstract fun set(value: T)

    /**
     * A named key with its default, usually an enum constant.
     */
    interface PreferenceKey {
        val preference: PreferenceDescriptor
    }

    class PreferenceDescriptor(val name: String, val defaultValue: Any)
}

class BooleanPreference(key: PreferenceKey) : Preference<Boolean>(key) {
    override fun get(): Boolean = preferences.getBoolean(descriptor.name, descriptor.defaultValue as Boolean)

    override fun set(value: Boolean) = preferences.edit().putBoolean(descriptor.name, value).apply()
}

/**
 * An enum value, kept by its constant name; a name no longer known reads as the default.
 */
class GenericPreference<T : Enum<T>>(key: PreferenceKey) : Preference<T>(key) {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        val default = descriptor.defaultValue as T
        val name = preferences.getString(descriptor.name, null) ?: return default
        return default.declaringJavaClass.enumConstants.firstOrNull { it.name == name } ?: default
    }

    override fun set(value: T) = preferences.edit().putString(descriptor.name, value.name).apply()
}
