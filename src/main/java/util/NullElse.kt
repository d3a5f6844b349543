package util

import kotlin.reflect.KMutableProperty0

/**
 * A value that is not null is kept in [property] (so it is fetched only once); null leaves the
 * property as it is. Returns the value.
 */
fun <T> T.nullElse(property: KMutableProperty0<in T>): T = this.also { if (it != null) property.set(it) }
