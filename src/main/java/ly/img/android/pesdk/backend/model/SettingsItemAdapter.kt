package ly.img.android.pesdk.backend.model

import ly.img.android.pesdk.ui.adapter.AdapterItem

/**
 * The list items of a settings list, one per element in its order, followed by [extraCount]
 * items from [extraItem] (an add button, for example). Each element keeps its item; moving or
 * removing an item moves or removes its element in the settings list.
 */
class SettingsItemAdapter<T : Any>(
  private val source: MutableList<T>,
  private val extraItem: ((Int) -> AdapterItem)?,
  extraCount: Int,
  private val itemOf: (T) -> AdapterItem
) : AbstractMutableList<AdapterItem>() {

  private val items = java.util.IdentityHashMap<T, AdapterItem>()
  private val elements = java.util.IdentityHashMap<AdapterItem, T>()
  private val extras = List(if (extraItem != null) extraCount else 0) { extraItem!!(it) }

  override val size: Int
    get() = source.size + extras.size

  override fun get(index: Int): AdapterItem {
    if (index >= source.size) return extras[index - source.size]
    val element = source[index]
    return items.getOrPut(element) { itemOf(element).also { elements[it] = element } }
  }

  override fun add(index: Int, element: AdapterItem) {
    source.add(index, elements[element] ?: throw IllegalArgumentException("$element is no item of this list"))
  }

  override fun removeAt(index: Int): AdapterItem = get(index).also { source.removeAt(index) }

  override fun set(index: Int, element: AdapterItem): AdapterItem =
    get(index).also { source[index] = elements[element] ?: throw IllegalArgumentException("$element is no item of this list") }
}
