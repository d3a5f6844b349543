/*
 * Declares load settings that report history as disabled and zero parcel content flags, with a
 * shared default size and default image source.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import itemresources.ImageResources

open class EditorLoadSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * lazy defers the getState lookups of LoadSettings and LoadState until a value is first read.
     */
    private val loadSettings = lazy { getState(LoadSettings::class.java) }

    private val loadState = lazy { getState(LoadState::class.java) }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun isHistoryEnabled() = false

    /**
     * 0 tells the Parcelable contract that no special objects such as file descriptors are
     * written.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        var defaultSize = 64
        private val defaultImageSource = ImageSource.create(ImageResources.defaultImage)

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
