package extensions

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.LazyValue

/**
 * Writes lazily made values into parcels: a value that was made already travels with the parcel,
 * one that was not is made again after reading.
 */
object ParcelUtils {

  @JvmStatic
  fun <T : Parcelable?> writeLazyValue(dest: Parcel, value: LazyValue<T>, flags: Int) {
    dest.writeInt(if (value.isInitialized) 1 else 0)
    value.ifInitialized { dest.writeParcelable(it, flags) }
  }

  @JvmStatic
  fun <T : Parcelable?> readLazyValue(source: Parcel, value: LazyValue<T>, classLoader: ClassLoader) {
    if (source.readInt() == 1) {
      @Suppress("UNCHECKED_CAST")
      value.value = source.readParcelable<Parcelable>(classLoader) as T
    }
  }
}
