package util

import kotlin.reflect.KMutableProperty0

/**
 * Keeps a fetched value in the property it stands in for, so the next read takes the property;
 * a null value leaves the property as it is.
 *
 * @return this value
 */
fun <T> T.nullElse(property: KMutableProperty0<T>): T = also { if (it != null) property.set(it) }
