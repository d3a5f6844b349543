/*
 * Mirrors a source DataSourceArrayList, keeping only the items an optional ItemFilter accepts and
 * holding them in source order. setSourceList subscribes this list to the source's change
 * callbacks. Each callback reads the source by index and then inserts, removes or rechecks the
 * affected items. refresh reconciles the whole source, then drops held items the source no longer
 * has. Swapping the source does not refresh, so refresh or setFilter must follow to fill the list.
 */
package app.itemlist

import ly.img.android.pesdk.ui.panels.item.KeyedItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredItemList<T : KeyedItem> : IdentifiedItemList<T>(), DataSourceArrayList.ChangeListener {
    private var sourceList: DataSourceArrayList<T> = DataSourceArrayList()
    private var filter: ItemFilter<T>? = null

    fun interface ItemFilter<T> {
        fun accept(item: T): Boolean
    }

    /**
     * Places the item right after the nearest earlier source item already held, or at 0 if none is
     * held. Example: source [A, B, C, D], held [A, C]; inserting D scans back to C at held index 1
     * and inserts at 2.
     */
    private fun insertSorted(sourceStartIndex: Int) {
        val item = sourceList[sourceStartIndex]
        var sortedInsertIndex = 0
        for (i in sourceStartIndex - 1 downTo 0) {
            val lastAcceptedPosition = indexOf(sourceList[i])
            if (lastAcceptedPosition > -1) {
                sortedInsertIndex = lastAcceptedPosition + 1
                break
            }
        }
        add(sortedInsertIndex, item)
    }

    private fun removeMissing() {
        val size = size
        var i = 0
        while (i < size) {
            try {
                if (!sourceList.contains(get(i))) {
                    removeAt(i)
                    // Stepping back keeps the element that slid into the removed slot from being
                    // skipped.
                    i--
                }
            } catch (_: Exception) {
                // the list may shrink while iterating
            }
            i++
        }
    }

    fun refresh() {
        for (i in 0 until sourceList.size) {
            val item = sourceList[i]
            val contains = contains(item)
            // With no filter, every source item is kept.
            @Suppress("RedundantIf")
            val shouldContain = if (filter != null) filter!!.accept(item) else true

            if (shouldContain && !contains) {
                insertSorted(i)
            } else if (!shouldContain && contains) {
                remove(item)
            }
        }
        removeMissing()
    }

    fun setFilter(filter: ItemFilter<T>?) {
        this.filter = filter
        refresh()
    }

    fun setSourceList(sourceList: DataSourceArrayList<T>) {
        // The identity check stops a repeated call from detaching and reattaching the listener on
        // the same list.
        if (this.sourceList !== sourceList) {
            this.sourceList.removeChangeListener(this)
            this.sourceList = sourceList
            sourceList.addChangeListener(this)
        }
    }

    override fun onItemsUpdated(data: List<*>, index: Int) {
        // Held items absent from the source are dropped before the item at index is rechecked
        // against the filter.
        removeMissing()
        val item = sourceList[index]
        val contains = contains(item)
        val shouldContain: Boolean = filter?.accept(item) ?: true

        if (shouldContain && !contains) {
            insertSorted(index)
        } else if (!shouldContain && contains) {
            remove(item)
        }
    }

    override fun onItemsRemoved(data: List<*>, index: Int) {
        remove(sourceList[index])
    }

    override fun onListCleared(data: List<*>) {
        refresh()
    }

    override fun onItemsLoaded(data: List<*>, index: Int) {
        val item = sourceList[index]
        // An item the filter rejects is removed. Any other item not already held, including with
        // no filter, is inserted in source order.
        if (filter?.accept(item) == false) remove(item) else if (!contains(item)) insertSorted(index)
    }

    override fun onItemsMoved(data: List<*>, startIndex: Int, endIndex: Int) {
        for (i in startIndex..endIndex) {
            remove(sourceList[i])
        }
    }

    override fun onRangeChanged(data: List<*>, startIndex: Int, endIndex: Int) {
        // Each index in the range is handled one at a time by onItemsLoaded.
        for (i in startIndex until endIndex) onItemsLoaded(data, i)
    }

    override fun onDataLoaded(data: List<*>, index: Int) {}

    override fun onItemsSwapped(data: List<*>, startIndex: Int, endIndex: Int) {}
}
