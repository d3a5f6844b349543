package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * A value made by [init] on first read. With [isDirty] the value is checked on every read: a
 * dirty value is handed to [onDirty] and made anew. [reset] drops the value (through [onDirty]),
 * so the next read makes it again. Usable as a property delegate.
 */
class LazyValue<T>(
  private val isDirty: ((T) -> Boolean)? = null,
  private val onDirty: ((T) -> Unit)? = null,
  private val init: () -> T
) {
  private val lock = Any()
  private var initialized = false
  private var current: Any? = null

  val isInitialized: Boolean
    get() = synchronized(lock) { initialized }

  @Suppress("UNCHECKED_CAST")
  var value: T
    get() = synchronized(lock) {
      if (initialized && isDirty?.invoke(current as T) == true) {
        onDirty?.invoke(current as T)
        initialized = false
      }
      if (!initialized) {
        current = init()
        initialized = true
      }
      current as T
    }
    set(value) = synchronized(lock) {
      current = value
      initialized = true
    }

  /**
   * Runs [block] with the value only if it was made already; makes none.
   */
  @Suppress("UNCHECKED_CAST")
  fun <R> ifInitialized(block: (T) -> R): R? = synchronized(lock) {
    if (initialized) block(current as T) else null
  }

  @Suppress("UNCHECKED_CAST")
  fun reset() {
    synchronized(lock) {
      if (initialized) {
        initialized = false
        onDirty?.invoke(current as T)
        current = null
      }
    }
  }

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
  }
}
