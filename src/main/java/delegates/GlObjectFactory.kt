package delegates

import kotlin.reflect.KProperty

/**
 * Property delegate for a GL object (program, texture, shape): it is made by [factory] on first
 * read, which happens on the GL thread; after a context loss the object rebuilds its GL side
 * itself, so the instance is kept.
 */
class GlObjectFactory<T>(private val factory: () -> T) {
  private var value: Any? = Unset

  @Suppress("UNCHECKED_CAST")
  operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
    if (value === Unset) value = factory()
    return value as T
  }

  private object Unset
}
