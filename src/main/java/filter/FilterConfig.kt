package filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.BaseAsset

open class FilterConfig : BaseAsset {

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The base intensity of this filter.
     */
    open val intensity = 0f
    /**
     * Where the intensity slider's fill starts for this filter.
     */
    open val sliderStartPoint = 0f
    /**
     * The base scale of the filter.
     */
    open val baseScale = 1f
    /**
     * Whether this filter is enabled.
     */
    private var isEnabled: Boolean = true

    protected constructor(id: String) : super(id) {}

    /**
     * This class and the subclasses shown all report FilterConfig as their config type, so they
     * are handled as one kind of config.
     */
    override val configType: Class<out BaseAsset>
        get() = FilterConfig::class.java

    private val items = ArrayList<Any>()

    /**
     * True if this filter implements [FilterMarker].
     */
    val isMarked: Boolean
        get() = this is FilterMarker

    /**
     * True for the filter that leaves the image as it is.
     */
    fun isNeutral(): Boolean = getId() == NONE_ID

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the base state is written, so isEnabled and items are not parceled; a restored copy
     * starts with isEnabled true and an empty items list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }


    /**
     * Just a interface to recognize markers
     */
    interface FilterMarker

    companion object {
        private const val NONE_ID = "imgly_filter_none"

        @JvmField
        val NONE = FilterConfig(NONE_ID)

        @JvmField
        val CREATOR: Parcelable.Creator<FilterConfig> = object : Parcelable.Creator<FilterConfig> {
            override fun createFromParcel(source: Parcel): FilterConfig {
                return FilterConfig(source)
            }

            override fun newArray(size: Int): Array<FilterConfig?> {
                return arrayOfNulls(size)
            }
        }

    }
}
