/*
 * Holds the clip lists for the video library as a parcelable settings object that starts with an
 * empty list. It counts as allowed only while supports(ConfigOption.VIDEO_LIBRARY) holds, and it
 * always reports itself as non-persistable.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.itemlist.IdentifiedItemList

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.KeyedItem

import config.ConfigOption

open class UiConfigVideoLibrary(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Private var, so only this class can replace the list; outside code reads and edits it
     * through clipLists.
     */
    private var videoClipListsValue: IdentifiedItemList<KeyedItem> by PropertyBuilder(
        IdentifiedItemList<KeyedItem>(),
        IdentifiedItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Get the clip list elements
     */
    val clipLists: IdentifiedItemList<KeyedItem>
        get() = videoClipListsValue

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun isPersistable(): Boolean {
        return false
    }

    /**
     * final stops subclasses from overriding availability; the check runs again on every read.
     */
    final override val isAllowed: Boolean
        get() = supports(ConfigOption.VIDEO_LIBRARY)

    companion object {
        // createFromParcel passes the parcel to the primary constructor, and newArray returns an
        // all-null array of the requested size.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
