/*
 * Holds one image overlay: its source image, an opacity and a blend mode, built either from an
 * ImageSource or from a resource id turned into one by ImageSource.create. Equality and hashing
 * rest on the source alone. Parceling writes the base fields, then source, opacity and blend-mode
 * ordinal, and the parcel constructor reads them back in that same order; CREATOR sends parcel
 * reads to that constructor.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import app.export.AssetMode
import defaults.ImageSourceDefaults
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Container for overlay information.
 */
open class OverlayAsset : BaseAsset {
    val overlaySource: ImageSource

    /**
     * Returns the opacity for the image overlay.
     *
     * @return the opacity used
     */
    var opacity: Float = 0.5f
        private set

    /**
     * Returns the blend mode for the given image overlay.
     *
     * @return the blend mode for the overlay
     */
    var blendMode = AssetMode.NORMAL
        private set

    override val configType: Class<out BaseAsset>
        get() = OverlayAsset::class.java

    /**
     * id must not be null, because the !! throws before the base constructor runs.
     */
    constructor(
        id: String?,
        overlaySource: ImageSource,
        defaultBlendMode: AssetMode,
        opacity: Float
    ) : super(id!!) {
        this.overlaySource = overlaySource
        blendMode = defaultBlendMode
        this.opacity = opacity
    }

    constructor(
        id: String?,
        overlayResId: Int,
        defaultBlendMode: AssetMode,
        opacity: Float
    ) : super(id!!) {
        // The resource id is wrapped by ImageSource.create, so equality with other overlays
        // compares that created source.
        overlaySource = ImageSource.create(overlayResId)
        blendMode = defaultBlendMode
        this.opacity = opacity
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as OverlayAsset

        // Only the source counts: two overlays with the same image but opacities 0.5 and 1.0 are
        // equal, in line with hashCode.
        return overlaySource == that.overlaySource
    }

    override fun hashCode(): Int {
        return overlaySource.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        dest.writeFloat(opacity)
        dest.writeInt(blendMode.ordinal)
    }

    protected constructor(`in`: Parcel) : super(`in`) {
        overlaySource = `in`.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        opacity = `in`.readFloat()
        val blendModeNum = `in`.readInt()
        // The stored ordinal indexes values(), so 0 maps back to the first AssetMode constant;
        // writer and reader need the same constant order.
        blendMode = AssetMode.values()[blendModeNum]
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Shared placeholder with the empty default source, full opacity and normal blending.
         */
        @JvmField
        val NONE = OverlayAsset(
            "imgly_overlay_none",
            ImageSourceDefaults.EMPTY_SOURCE,
            AssetMode.NORMAL,
            1.0f
        )

        @JvmField
        val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(source: Parcel): OverlayAsset {
                return OverlayAsset(source)
            }

            override fun newArray(size: Int): Array<OverlayAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
