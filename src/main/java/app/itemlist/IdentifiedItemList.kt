package app.itemlist

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.KeyedItem
import ly.img.android.pesdk.ui.panels.item.FolderItem2
import ly.img.android.pesdk.ui.panels.item.IdHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A list whose items can be found by their ids.
 */
open class IdentifiedItemList<TYPE : KeyedItem> : DataSourceArrayList<TYPE?> {
    /**
     * Maps each key to the first item registered under it. Every mutating override below keeps it
     * in step with the list.
     */
    private val itemsById = java.util.HashMap<String?, TYPE?>()

    constructor() : super()

    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(collection: Collection<TYPE?>) : super(collection)

    /** Creates and fills a list with the data from a parcel. */
    protected constructor(`in`: Parcel) : super(`in`) {
        // Reads what writeToParcel writes after the superclass data: an entry count, then per
        // entry a key, the value's class, and the value.
        val len = `in`.readInt()
        for (i in 0 until len) {
            val key = `in`.readString()
            // A null class marks a null value, so that entry is skipped and not restored.
            val objectClass = `in`.readSerializable() as Class<*>?
            if (objectClass != null) {
                @Suppress("UNCHECKED_CAST")
                val value = `in`.readValue(objectClass.classLoader) as TYPE?
                itemsById[key] = value
            }
        }
    }

    /**
     * An IdHolder item is registered under each of its ids. Existing keys are never overwritten, so the
     * first item added under a key stays findable.
     */
    private fun registerId(item: TYPE?) {
        if (item is IdHolder<*>) {
            for (id in item.ids) {
                if (!itemsById.containsKey(id)) {
                    itemsById[id] = item
                }
            }
        } else {
            if (!itemsById.containsKey(item?.key)) {
                itemsById[item?.key] = item
            }
        }
    }

    override fun add(index: Int, element: TYPE?) {
        registerId(element)
        super.add(index, element)
    }

    override fun add(element: TYPE?): Boolean {
        registerId(element)
        return super.add(element)
    }

    override fun remove(element: TYPE?): Boolean {
        // Every key mapped to this element is dropped, then the remaining items register again so a
        // shared key stays findable.
        itemsById.values.removeAll { it == element }
        val removed = super.remove(element)
        for (item in this) {
            registerId(item)
        }
        return removed
    }

    override fun set(index: Int, element: TYPE?): TYPE? {
        // The old item's key is dropped before the new element registers, so the new element can
        // take the key.
        val old = super.set(index, element)
        itemsById.values.removeAll { it == old }
        registerId(element)
        return old
    }

    override fun addAll(c: Collection<TYPE?>): Boolean {
        val modified = super.addAll(c)
        for (e in c) {
            registerId(e)
        }
        return modified
    }

    override fun clear() {
        itemsById.clear()
        super.clear()
    }

    override fun removeAll(elements: Collection<TYPE?>): Boolean {
        val modified = super.removeAll(elements)
        for (e in elements) {
            if (e != null) {
                itemsById.remove(e.key)
            }
        }
        return modified
    }

    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        // Keys are removed before super.removeRange, while the items can still be read by index.
        for (i in fromIndex until toIndex) {
            val item = get(i)
            itemsById.remove(item?.key)
        }
        super.removeRange(fromIndex, toIndex)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val set = itemsById.entries
        dest.writeInt(set.size)
        for ((key, value) in set) {
            dest.writeString(key)
            if (value != null) {
                dest.writeSerializable(value.javaClass)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    override fun setAll(list: List<TYPE?>) {
        super.setAll(list)
        // The map is rebuilt from the current contents so it cannot hold keys from before the
        // replacement.
        itemsById.clear()
        for (item in this) {
            registerId(item)
        }
    }

    override fun addAll(index: Int, elements: Collection<TYPE?>): Boolean {
        val result = super.addAll(index, elements)
        for (item in elements) {
            registerId(item)
        }
        return result
    }

    fun getById(id: String?): TYPE? = findById(id)

    companion object {
        /** A createFromParcel generator to restore the IdentifiedItemList from a parcel. */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<IdentifiedItemList<*>> = object : Parcelable.Creator<IdentifiedItemList<*>> {
            override fun createFromParcel(`in`: Parcel): IdentifiedItemList<*> = IdentifiedItemList<KeyedItem>(`in`)

            override fun newArray(size: Int): Array<IdentifiedItemList<*>?> = arrayOfNulls(size)
        }

        /**
         * Creates an [IdentifiedItemList] from a parcel.
         *
         * @param in     the parcel to read from
         * @param loader used loader to deserialize the [IdentifiedItemList]
         * @param <T>    The type of the [IdentifiedItemList]
         * @return a new [IdentifiedItemList] with all the data from the parcel
         */
        @JvmStatic
        fun <T : KeyedItem> fromParcel(`in`: Parcel, loader: ClassLoader?): IdentifiedItemList<T> {
            val size = `in`.readInt()
            // A negative count cannot be a valid size and is rejected.
            if (size < 0) throw RuntimeException("Is required to be not null")

            val createdList = IdentifiedItemList<T>(size)
            // Reads exactly size values. Each goes through add, so its keys are registered.
            var i = size
            while (i > 0) {
                @Suppress("UNCHECKED_CAST")
                createdList.add(`in`.readValue(loader) as T?)
                i--
            }
            return createdList
        }
    }

    /**
     * Finds and returns the first item for the passed id.
     *
     * @param id             the id of the item you want to find
     * @param containedLists true if you also want to find the item in the item lists of contained folder items, otherwise false
     * @return the first result or null
     */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun findById(id: String?, containedLists: Boolean = false): TYPE? {
        // Nested FolderItem2 lists are searched only on a miss in this map, in list order, returning the
        // first match.
        var result: KeyedItem? = itemsById[id]
        if (result == null && containedLists) {
            for (list in this) {
                if (list is FolderItem2<*>) {
                    result = list.items.findById(id)
                    if (result != null) return result as TYPE
                }
            }
        }
        return result as TYPE?
    }
}
