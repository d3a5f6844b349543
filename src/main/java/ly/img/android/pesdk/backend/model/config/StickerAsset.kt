/*
 * Describes one sticker by its image source and optional StickerOptions, and supplies factories
 * that wrap a Uri, a Base64 string or an existing ImageSource into a temporary asset using the
 * shared defaultOptions. The variant count comes from the source, and equality uses the source
 * only. Parceling writes the base fields, the source and an options ordinal, with -1 for null,
 * which the parcel constructor reads back in that order. copyWithMetadata rebuilds an asset around
 * a source that carries metadata and passes StickerAssetList instances to that class so each
 * contained sticker is copied.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Container for a sticker.
 */
open class StickerAsset : BaseAsset {
    val stickerSource: ImageSource
    val options: StickerAsset.StickerOptions?

    /**
     * Returns the number of variants of this sticker.
     *
     * @return variant count
     */
    open val count: Int
        get() = stickerSource.variantCount

    enum class StickerOptions {
        NO_OPTIONS,
        SOLID_STICKER,
        COLORIZED_STICKER,
        ADJUSTMENT_OPTIONS;

        companion object {
            /**
             * Mutable defaults: assigning them changes what every later reader of these fields
             * gets.
             */
            @JvmField
            var colorizedDefault: StickerOptions = COLORIZED_STICKER

            @JvmField
            var solidDefault: StickerOptions = SOLID_STICKER
        }
    }

    override val configType: Class<out BaseAsset>
        get() = StickerAsset::class.java

    /**
     * The names of the data providers (such as "WeatherProvider") whose data this sticker shows.
     */
    open val providers: Providers
        get() = Providers.NONE

    class Providers(vararg val names: String) {
        /**
         * Linear membership test over the names given at construction; on NONE, which has no
         * names, it is false for any name.
         */
        fun hasProvider(name: String) = name in names

        companion object {
            @JvmField
            val NONE = Providers()
        }
    }

    /**
     * options defaults to NO_OPTIONS when omitted, but null may be passed explicitly, and the
     * parcel format keeps it as -1; a null id throws at the !!.
     */
    constructor(
        id: String?,
        stickerSource: ImageSource,
        options: StickerOptions? = StickerOptions.NO_OPTIONS
    ) : super(id!!) {
        this.stickerSource = stickerSource
        this.options = options
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as StickerAsset

        // Options are ignored, so the same source with different options gives equal assets.
        return stickerSource == that.stickerSource
    }

    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(stickerSource, flags)
        // -1 marks null, since every real ordinal is 0 or more.
        dest.writeInt(options?.ordinal ?: -1)
    }

    protected constructor(`in`: Parcel) : super(`in`) {
        stickerSource = `in`.readParcelable(ImageSource::class.java.classLoader)!!
        val stickerOptionsInt = `in`.readInt()

        options = if (stickerOptionsInt == -1) {
            null
        } else {
            // The ordinal maps back by index into values(), so 2 gives COLORIZED_STICKER with the
            // current constant order.
            StickerOptions.values()[stickerOptionsInt]
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Read by fromUri, createFromBase64 and fromImageSource at each call, so a change affects
         * only assets made afterwards.
         */
        @JvmField
        var defaultOptions = StickerOptions.NO_OPTIONS

        @JvmField
        val CREATOR: Parcelable.Creator<StickerAsset> = object : Parcelable.Creator<StickerAsset> {
            override fun createFromParcel(source: Parcel): StickerAsset {
                return StickerAsset(source)
            }

            override fun newArray(size: Int): Array<StickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Utility factory function to create a [StickerAsset] from a given uri.
         *
         * @param uri the uri to generate a sticker from
         * @return the generated StickerAsset
         */
        @JvmStatic
        fun fromUri(uri: Uri?): StickerAsset {
            val sourceImage = ImageSource.create(uri)
            // Called on the new source before it is wrapped, so the asset holds the source as left
            // by that call.
            sourceImage.fixExifRotation()
            // A random UUID after the prefix gives each upload its own id, so two calls with the
            // same uri yield different ids.
            val asset = StickerAsset(
                "imgly_upload_" + UUID.randomUUID(),
                sourceImage,
                defaultOptions
            )
            asset.flagAsTemporary()
            return asset
        }

        fun createFromBase64(id: String?, base64: String?): StickerAsset {
            val imgSrc = ImageSource.createFromBase64String(base64)
            // Unlike the other two factories, the caller supplies the id here.
            val asset = StickerAsset(id, imgSrc, defaultOptions)
            asset.flagAsTemporary()
            return asset
        }

        /**
         * Utility factory function to create a [StickerAsset] from a given image.
         *
         * @param imageSource the image source to generate a sticker from
         * @return the generated StickerAsset
         */
        @JvmStatic
        fun fromImageSource(imageSource: ImageSource): StickerAsset {
            val asset = StickerAsset(
                "imgly_upload_" + UUID.randomUUID(),
                imageSource,
                defaultOptions
            )
            asset.flagAsTemporary()
            return asset
        }

        fun copyWithMetadata(
            stickerAsset: StickerAsset,
            metadata: Map<String, String>
        ): StickerAsset {
            // A list goes through its own copy so every contained sticker gets the metadata, not
            // only the first source held by the base class.
            return if (stickerAsset is StickerAssetList) {
                StickerAssetList.copyWithMetadata(stickerAsset, metadata)
            } else {
                // Keeps id and options; only the source is replaced by one built from the old
                // source plus the metadata.
                StickerAsset(
                    stickerAsset.getId(),
                    ly.img.android.pesdk.backend.decoder.ImageSource.create(
                        stickerAsset.stickerSource,
                        metadata
                    ),
                    stickerAsset.options
                )
            }
        }
    }
}
