/*
 * Defines a fixed list entry for adding a video clip. The no-argument constructor sets its key,
 * label text and icon. It uses the list layout, cannot be selected, and is rebuilt from a parcel
 * by CREATOR through the superclass.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import resources.IconResources
import itemresources.LayoutIds
import text.TextIds
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Add video clip item
 */
open class AddVideoClipItem : KeyedItem {
    constructor() : super("imgly_add_video_clip", TextIds.addVideoClip, ImageSource.create(IconResources.addVideoClip))

    /**
     * Every instance from the public constructor has the same key, so any two of them compare
     * equal.
     */
    override fun equals(other: Any?) = other is AddVideoClipItem && key == other.key
    override fun getLayout() = LayoutIds.list

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override fun describeContents() = 0
    override fun isSelectable() = false

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddVideoClipItem> = object : Parcelable.Creator<AddVideoClipItem> {
            override fun createFromParcel(source: Parcel) = AddVideoClipItem(source)
            override fun newArray(size: Int) = arrayOfNulls<AddVideoClipItem>(size)
        }
    }
}
