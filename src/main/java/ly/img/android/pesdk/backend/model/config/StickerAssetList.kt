/*
 * Groups several StickerAssets under one id, acting as a StickerAsset whose source is the first
 * entry's and as an AssetList whose entries getAsset returns by index. count and equality come
 * from the held list rather than from that shared source. Parceling appends the list after the
 * fields StickerAsset writes, and the parcel constructor reads it back last with readArrayList.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.BaseAsset.AssetList
import ly.img.android.pesdk.backend.model.config.StickerAsset.StickerOptions

class StickerAssetList : StickerAsset, AssetList {
    private val stickerAssets: List<StickerAsset>

    override val count: Int
        get() = stickerAssets.size

    override fun getAsset(index: Int): StickerAsset {
        return stickerAssets[index]
    }

    /**
     * The list must not be empty, because first() throws NoSuchElementException on an empty one.
     */
    constructor(
        id: String,
        stickerAssets: List<StickerAsset>,
        options: StickerOptions? = StickerOptions.NO_OPTIONS
    ) : super(id, stickerAssets.first().stickerSource, options) {
        // Builds a new list from the elements, so later changes to the caller's list are not seen
        // here.
        this.stickerAssets = List(stickerAssets.size) { stickerAssets[it] }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || StickerAssetList::class.java != other.javaClass) return false

        val that = other as StickerAssetList

        // Compares entries and options, where StickerAsset compares only the source; two lists
        // with the same first source but different later entries are unequal.
        return stickerAssets == that.stickerAssets && options == that.options
    }

    override fun hashCode(): Int {
        var result = stickerAssets.hashCode()
        result = 31 * result + if (options != null) options.hashCode() else 0

        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after StickerAsset's fields, matching the parcel constructor, which reads it
        // last.
        dest.writeList(stickerAssets)
    }

    protected constructor(`in`: Parcel) : super(`in`) {
        val stickerAssets = `in`.readArrayList(StickerAsset::class.java.classLoader)
        this.stickerAssets = stickerAssets as List<StickerAsset>
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StickerAssetList> =
            object : Parcelable.Creator<StickerAssetList> {
                override fun createFromParcel(source: Parcel): StickerAssetList {
                    return StickerAssetList(source)
                }

                override fun newArray(size: Int): Array<StickerAssetList?> {
                    return arrayOfNulls(size)
                }
            }

        fun copyWithMetadata(
            stickerAsset: StickerAssetList,
            metadata: Map<String, String>
        ): StickerAssetList {
            return StickerAssetList(
                stickerAsset.getId(),
                stickerAsset.stickerAssets.map {
                    // Goes back through StickerAsset.copyWithMetadata, so nested lists are copied
                    // recursively.
                    StickerAsset.copyWithMetadata(it, metadata)
                },
                stickerAsset.options
            )
        }
    }
}
