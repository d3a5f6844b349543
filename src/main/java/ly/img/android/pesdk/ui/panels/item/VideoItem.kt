/*
 * List item that wraps a VideoSource and has no name. Its key is the given id, or a random UUID
 * string when the id is null. When no thumbnail ImageSource is given, one is created from the
 * video source with argument 0. The video source is parceled after the superclass data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import itemresources.LayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import java.util.UUID

open class VideoItem : KeyedItem {

    constructor(id: String?, videoSource: VideoSource, imageSource: ImageSource?) : super(id
            ?: UUID.randomUUID().toString(), null,
            imageSource
                    ?: ImageSource.create(videoSource, 0)) {
        this.videoSource = videoSource
    }

    val videoSource: VideoSource

    override fun getLayout() = LayoutIds.video

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(videoSource, flags)
    }

    override fun describeContents() = 0
    override fun isSelectable() = true

    protected constructor(parcel: Parcel) : super(parcel) {
        // The !! throws if the parcel holds null at this position.
        videoSource = parcel.readParcelable(VideoSource::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
            override fun createFromParcel(source: Parcel) = VideoItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
        }
    }
}
