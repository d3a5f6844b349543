package typeutils

import kotlin.reflect.KClass

/**
 * Conversions between the type references of the state models and their Java classes.
 */
object TypeRefs {
  @JvmStatic
  fun <T : Any> toStateClass(stateTypeRef: KClass<T>): Class<T> = stateTypeRef.java
}
