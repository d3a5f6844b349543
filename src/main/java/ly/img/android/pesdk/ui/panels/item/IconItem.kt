package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import common.ItemDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * IconItem is only a transformation of an IntegerItem to an Item that is using an other Layout.
 */
open class IconItem : IntegerItem {

  constructor(id: Int, nameId: Int, icon: ImageSource) : super(id, nameId, icon)

  protected constructor(id: Int, name: String, icon: ImageSource) : super(id, name, icon)

  /**
   * Only the layout differs from IntegerItem; the id, name, icon and parceling are inherited.
   */
  override fun getLayout() = ItemDefaults.iconLayout

  protected constructor(`in`: Parcel) : super(`in`)

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<IconItem> = object : Parcelable.Creator<IconItem> {

      // CREATOR is redeclared so that unparceling yields an IconItem rather than its superclass.
      override fun createFromParcel(source: Parcel): IconItem = IconItem(source)

      override fun newArray(size: Int): Array<IconItem?> = arrayOfNulls(size)

    }
  }
}
