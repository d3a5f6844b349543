/*
 * Holds the twelve colour adjustment values as delegated properties and lets them be parcelled,
 * cloned and reset. Each property is built by PropertyBuilder from a default, its boxed Float
 * class and a pair of event names: one name for the property itself and the shared PREVIEW_DIRTY
 * name. hasAdjustments compares current values with the defaults, and reset writes the defaults
 * back through the same delegates. restoreDefaults runs the parent restore first and then reset,
 * but only while the adjustments config option is supported. The Parcel constructor and CREATOR
 * rebuild an instance from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import config.ConfigOption

open class ColorAdjustmentSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Gamma is the one value whose neutral default is 1 rather than 0, and hasAdjustments and
     * reset both rely on that same 1f.
     */
    var gamma: Float by PropertyBuilder(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.GAMMA",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var blacks: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.BLACKS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var whites: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.WHITES",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var shadow: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SHADOW",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    /**
     * Clarity and sharpness (below) are reset with the rest, but hasAdjustments does not check
     * them. So if only these two change, it reports no adjustments: for example, sharpness 0.5
     * with everything else at default gives false.
     */
    var clarity: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.CLARITY",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var exposure: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.EXPOSURE",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var contrast: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.CONTRAST",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var highlight: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.HIGHLIGHT",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var sharpness: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SHARPNESS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var saturation: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.SATURATION",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var brightness: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.BRIGHTNESS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)
    var temperature: Float by PropertyBuilder(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("ColorAdjustmentSettings.TEMPERATURE",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"),
            null, null, null, null, null)

    /** True if a value that the adjustment operation applies differs from its default. */
    fun hasAdjustments(): Boolean =
        gamma != 1f || blacks != 0f || whites != 0f || shadow != 0f || highlight != 0f || exposure != 0f ||
            contrast != 0f || saturation != 0f || brightness != 0f || temperature != 0f

    /**
     * Runs the parent restore first, then puts all twelve values back to their defaults; when
     * isAllowed is false, the values are left as they are.
     */
    override fun restoreDefaults() {
        super.restoreDefaults()
        if (isAllowed) {
            reset()
        }
    }

    /**
     * Final, so subclasses cannot change which config option gates restoreDefaults.
     */
    final override val isAllowed: Boolean
        get() = (supports(ConfigOption.ADJUSTMENTS))

    /**
     * Widens clone to public; the result is typed Any, so callers cast it back.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reset all adjustments to their defaults.
     */
    override fun reset() {
        // Each assignment goes through its PropertyBuilder delegate, the same path a caller's
        // write takes.
        gamma = 1f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * framework looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                return ColorAdjustmentSettings(source)
            }

            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
