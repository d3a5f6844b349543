/*
 * Pairs a tool id with the string resource shown as its title, and stores both in a Parcel: the
 * superclass writes its part first, then titleRes.
 */
package panel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.BaseAsset

/**
 * The title that the editor shows while the tool with the same id is open.
 */
class TitleEntry : BaseAsset {
  @StringRes
  val titleRes: Int

  constructor(id: String, @StringRes titleRes: Int) : super(id) {
    this.titleRes = titleRes
  }

  private constructor(parcel: Parcel) : super(parcel) {
    // Reads titleRes after the superclass has read its part, matching the order in which
    // writeToParcel writes them.
    titleRes = parcel.readInt()
  }

  override val configType: Class<out BaseAsset>
    get() = TitleEntry::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(titleRes)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TitleEntry> {
      override fun createFromParcel(source: Parcel) = TitleEntry(source)
      override fun newArray(size: Int) = arrayOfNulls<TitleEntry>(size)
    }
  }
}
