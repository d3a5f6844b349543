/*
 * Wraps an AssetMode in an asset that can travel through a Parcel. The base asset fields are
 * written first, then the mode's ordinal, and the parcel constructor reads them back in that same
 * order. Equality and hashing depend only on the exact class and the mode, not on the id, so two
 * instances with different ids but the same mode are equal.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import app.export.AssetMode

open class ModeAsset : BaseAsset {
    val mode: AssetMode

    constructor(id: String, mode: AssetMode) : super(id) {
        this.mode = mode
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        val readInt = parcel.readInt()
        // -1 maps to AssetMode.NORMAL. Any other value indexes values(), so 2 yields the third
        // constant, and a value outside the enum's range throws.
        mode = if (readInt == -1) AssetMode.NORMAL else AssetMode.values()[readInt]
    }

    override val configType: Class<out BaseAsset>
        get() = ModeAsset::class.java

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val modeAsset = other as ModeAsset
        return mode == modeAsset.mode
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // This is written after the base fields so that the order matches what the parcel
        // constructor reads.
        dest.writeInt(mode.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * The Creator for [Parcelable]
         *
         * @see Parcelable
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ModeAsset> = object : Parcelable.Creator<ModeAsset> {
            override fun createFromParcel(source: Parcel): ModeAsset {
                return ModeAsset(source)
            }

            override fun newArray(size: Int): Array<ModeAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
