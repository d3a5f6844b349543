package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

/**
 * A font asset: an id (as the text designs and the text tool name it, e.g. "imgly_font_campton_bold")
 * and the font family and style that the [typeface] is made from.
 */
open class FontConfig : BaseAsset {

    val fontFamily: String
    val fontStyle: Int

    /** Made once, on first use. */
    val typeface: Typeface by lazy { Typeface.create(fontFamily, fontStyle) }

    @JvmOverloads
    constructor(id: String, fontFamily: String = "sans-serif", fontStyle: Int = Typeface.NORMAL) : super(id) {
        this.fontFamily = fontFamily
        this.fontStyle = fontStyle
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        fontFamily = parcel.readString()!!
        fontStyle = parcel.readInt()
    }

    override val configType: Class<out BaseAsset>
        get() = FontConfig::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(fontFamily)
        dest.writeInt(fontStyle)
    }

    companion object {
        /** The platform's default sans-serif font. */
        @JvmField
        val SYSTEM_FONT = FontConfig("imgly_font_system")

        /** The text of the text layer whose font is being chosen; the font previews show it. */
        @JvmField
        var currentText: String? = null

        @JvmField
        val CREATOR: Parcelable.Creator<FontConfig> = object : Parcelable.Creator<FontConfig> {
            override fun createFromParcel(source: Parcel) = FontConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<FontConfig>(size)
        }
    }
}
