/*
 * Defines a filter configuration that carries an integer width and height on top of the base
 * filter data. Its base scale and intensity are both read from a shared companion value of 0.5, so
 * every instance reports the same numbers. Writing to a parcel appends width and height after the
 * base fields, and the protected Parcel constructor reads them back in that order for CREATOR.
 * Equality and hashing combine the base class result with width and height.
 */
package filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.BaseAsset

open class ParamConfig : FilterConfig, FilterConfig.FilterMarker {


    /**
     * Neither value is stored per instance. Both getters return the fixed 0.5 from the companion
     * object.
     */
    override val baseScale: Float
        get() = defaultScaleX

    override val intensity: Float
        get() = defaultScaleY

    val width: Int
    val height: Int

    constructor(id: String, width: Int, height: Int) : super(id) {
        this.width = width
        this.height = height

    }

    protected constructor(parcel: Parcel) : super(parcel) {
        width = parcel.readInt()
        height = parcel.readInt()
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as ParamConfig

        // Two configs are equal only if the base class comparison succeeds and both dimensions
        // match.
        return super.equals(o) && width == that.width && height == that.height
    }

    /**
     * Mixes in the base hash. For a base hash h, width 2 and height 3, the result is (31·h + 2)·31
     * + 3.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }

    override val configType: Class<out BaseAsset>
        get() = FilterConfig::class.java

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Width must come before height so that the Parcel constructor reads them back correctly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
    }


    companion object {

        private val defaultScaleX = 0.5f
        private val defaultScaleY = 0.5f


        @JvmField
        val CREATOR: Parcelable.Creator<ParamConfig> = object : Parcelable.Creator<ParamConfig> {
            override fun createFromParcel(source: Parcel): ParamConfig {
                return ParamConfig(source)
            }

            override fun newArray(size: Int): Array<ParamConfig?> {
                return arrayOfNulls(size)
            }
        }

    }
}
