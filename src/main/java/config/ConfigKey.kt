package config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.BaseAsset

/**
 * An ordered list of assets of one type, looked up by id.
 */
class ConfigKey<T : BaseAsset?>(private val type: Class<out T>) : Iterable<T>, Parcelable {

  private val items = ArrayList<T>()

  fun getType(): Class<out T> = type

  /** Adds the item, replacing one with the same id, and returns this list. */
  fun add(item: T): ConfigKey<T> {
    val index = items.indexOfFirst { it?.getId() == item?.getId() }
    if (index >= 0) items[index] = item else items.add(item)
    return this
  }

  fun remove(item: T): Boolean = items.remove(item)

  /** @return the item with the given id, or null */
  fun findById(id: String?): T? = items.firstOrNull { it?.getId() == id }

  override fun iterator(): Iterator<T> = items.iterator()

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeSerializable(type)
    dest.writeList(items)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ConfigKey<*>> {
      @Suppress("UNCHECKED_CAST")
      override fun createFromParcel(source: Parcel): ConfigKey<*> {
        val type = source.readSerializable() as Class<BaseAsset>
        return ConfigKey<BaseAsset>(type).apply {
          source.readList(items as MutableList<Any?>, type.classLoader)
        }
      }

      override fun newArray(size: Int) = arrayOfNulls<ConfigKey<*>>(size)
    }
  }
}
