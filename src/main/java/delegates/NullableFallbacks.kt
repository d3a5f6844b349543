package delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Helpers for values that may be missing: a nullable property holder and a class probe.
 */
object NullableFallbacks {
  /** @return a property that holds [initial] until it is set, null included. */
  fun <R, T> create(initial: T): ReadWriteProperty<R, T> = object : ReadWriteProperty<R, T> {
    private var value = initial
    override fun getValue(thisRef: R, property: KProperty<*>) = value
    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
      this.value = value
    }
  }

  /**
   * Loads the class, so that a class missing from the build throws [NoClassDefFoundError] here.
   */
  fun instantiate(kClass: KClass<*>): Class<*> = Class.forName(kClass.java.name, true, kClass.java.classLoader)
}
