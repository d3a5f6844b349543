/*
 * A section item whose children are SectionItems themselves, so sections can nest into a tree.
 * Children live in a DataSourceArrayList, and the constructor decides the layout. With an image
 * the section uses the image section layout; without one it falls back to a default section icon
 * and the plain section layout. Parcelling writes the base fields, then the child list, then the
 * layout id, and the parcel constructor reads them back in that same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import config.ConfigKey
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.utils.DataSourceArrayList
import sectionresources.DrawableIds
import itemresources.LayoutIds

/**
 * ItemListSection is an IIem that can host other sections and so creating a tree structure
 * of sections.
 */
open class ItemListSection : SectionItem {
  @SuppressLint("ParcelClassLoader")
  protected constructor(parcel: Parcel) : super(parcel) {
    // The !! throws if the parcel holds a null list. Children are loaded with SectionItem's class
    // loader.
    items = parcel.readParcelable<DataSourceArrayList<SectionItem>>(SectionItem::class.java.classLoader)!!
    layoutResource = parcel.readInt()
  }

  /**
   * The items that are hold as sub elements.
   *
   * @see DataSourceArrayList
   */
  val items: DataSourceArrayList<SectionItem>
  private val layoutResource: Int

  constructor(id: String, name: String, image: ImageSource?, data: List<SectionItem>) : super(id, name, image) {
    items = DataSourceArrayList()
    items.setAll(data)
    layoutResource = LayoutIds.imageSectionLayout
  }

  constructor(id: String, name: String, data: List<SectionItem>) : super(id, name, ImageSource.create(DrawableIds.sectionIcon)) {
    items = DataSourceArrayList()
    items.setAll(data)
    layoutResource = LayoutIds.sectionLayout
  }

  override fun <T : BaseAsset> getConfig(configMap: ConfigKey<T>): T {
    return super.getConfig(configMap)
  }

  /**
   * Only key and children are compared; name, image and layout do not affect equality.
   */
  override fun equals(other: Any?): Boolean {
    return (other is ItemListSection
            && key == other.key
            && items == other.items)
  }

  override fun getLayout(): Int {
    return layoutResource
  }

  /**
   * The hash uses only the children, which stays consistent with equals because equal sections
   * always have equal children.
   */
  override fun hashCode(): Int {
    return items.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(items, flags)
    // Written last, to match the read order in the parcel constructor.
    dest.writeInt(layoutResource)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun isSelectable(): Boolean {
    return true
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ItemListSection> = object : Parcelable.Creator<ItemListSection> {

      override fun createFromParcel(source: Parcel): ItemListSection {
        return ItemListSection(source)
      }

      override fun newArray(size: Int): Array<ItemListSection?> {
        return arrayOfNulls(size)
      }

    }
  }

}
