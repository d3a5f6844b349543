package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import config.ConfigKey
import itemresources.ImageResources
import itemresources.LayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This is an item that is capable of handling a list with a down level of items.
 * So you can integrate a list into a list.
 */
open class ListItem : KeyedItem {
    /**
     * Holds a copy of the constructor data. The items getter returns this same list, so changes
     * made through items change it.
     */
    private val itemList: DataSourceArrayList<VideoItem>
    val items: ArrayList<VideoItem>
        get() = itemList
    private val layout: Int

    /**
     * Create the Item by passing the default constructor. You also need to supply a list of items.
     *
     * @param data A list of items
     */
    constructor(id: String, name: String, data: List<VideoItem>) : super(id, name, ImageSource.create(ImageResources.placeholder)) {
        // This constructor uses the placeholder image and the list layout. The one with a source
        // uses the grid layout.
        itemList = DataSourceArrayList()
        itemList.setAll(data)
        layout = LayoutIds.list

    }

    /**
     * Create the Item by passing the default constructor and a specific source where the ui can load the image from.
     * You also need to supply a list of items.
     *
     * @param source The Source object where the ui can load thumb from
     * @param data   A list of items
     */
    constructor(id: String, name: String, source: ImageSource?, data: List<VideoItem>) : super(id, name, source) {
        itemList = DataSourceArrayList()
        itemList.setAll(data)
        layout = LayoutIds.grid
    }

    override fun <T : BaseAsset?> getConfig(configMap: ConfigKey<T>): T {
        return super.getConfig(configMap)
    }

    /**
     * Equal items always have equal lists, so hashing the list alone stays consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return other is ListItem
                && key == other.key
                && itemList == other.itemList
    }

    override fun getLayout() = layout

    override fun hashCode(): Int {
        return itemList.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Read order must match: superclass fields, then the list, then layout.
        dest.writeParcelable(itemList, flags)
        dest.writeInt(layout)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The VideoItem class loader is passed so the VideoItem entries can be rebuilt. The list
        // is never written as null, so the assertion holds for parcels written by this class.
        itemList = parcel.readParcelable(VideoItem::class.java.classLoader)!!
        layout = parcel.readInt()
    }

    override fun describeContents() = 0
    override fun isSelectable() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListItem> = object : Parcelable.Creator<ListItem> {
            override fun createFromParcel(source: Parcel) = ListItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ListItem>(size)
        }
    }
}
