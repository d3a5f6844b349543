/*
 * Holds the image filter and its intensity as two delegated settings properties, each given a
 * default, a revert strategy and its own event name. The companion's CREATOR rebuilds the settings
 * from a Parcel through the primary constructor, which JvmOverloads also exposes to Java without
 * arguments.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import filter.FilterConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The filter on the image and how strongly it applies. Defaults: no filter, intensity 1.
 */
open class FilterSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    var filterGlue: FilterConfig by PropertyBuilder(FilterConfig.NONE, FilterConfig::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.FILTER"), null, null, null, null, null)

    var intensity: Float by PropertyBuilder(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.INTENSITY"), null, null, null, null, null)

    /**
     * The super<ImglySettings> qualifier calls the superclass's copy directly; the result is still
     * typed Any, so callers cast it.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterSettings> {
            override fun newArray(size: Int): Array<FilterSettings?> = arrayOfNulls(size)

            // Passes the Parcel straight to the constructor, so restoring is left to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): FilterSettings = FilterSettings(source)
        }
    }
}
