package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import itemresources.LayoutIds

/**
 * A track of the audio gallery: the id of an AudioTrackAsset of the asset config, with its name.
 */
open class AudioTrackItem : KeyedItem {

  constructor(assetId: String, name: String?) : super(assetId, name)

  override fun getLayout() = LayoutIds.list

  override fun isSelectable() = true

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AudioTrackItem> = object : Parcelable.Creator<AudioTrackItem> {
      override fun createFromParcel(source: Parcel) = AudioTrackItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioTrackItem>(size)
    }
  }
}
