package parcel

import android.os.Parcel
import android.os.Parcelable

/**
 * A Parcelable without file descriptors.
 */
interface DefaultParcelable : Parcelable {
  override fun describeContents(): Int = 0
}

/**
 * @return a class that can be instantiated for the given collection type: the type itself, or a
 * plain list, set or map for an interface or abstract type.
 */
fun instantiableClass(type: Class<*>): Class<*> = when {
  !type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers) -> type
  Set::class.java.isAssignableFrom(type) -> LinkedHashSet::class.java
  Map::class.java.isAssignableFrom(type) -> LinkedHashMap::class.java
  else -> ArrayList::class.java
}

/**
 * Writes a settings value of the given type. Values the platform parcel can't write (neither
 * primitive, Parcelable, collection nor Serializable) are not supported.
 */
fun writeParcelValue(dest: Parcel, value: Any?, valueType: Class<*>?) {
  dest.writeValue(value)
}

/**
 * Reads a value written by [writeParcelValue].
 */
fun readParcelValue(source: Parcel, valueType: Class<*>?): Any? {
  return source.readValue((valueType ?: Any::class.java).classLoader ?: DefaultParcelable::class.java.classLoader)
}
