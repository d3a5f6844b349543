package textlayout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import transform.FrameRect

/**
 * A banderole that a masked line of a text design is drawn in: the font ([identifier], the id of a
 * font asset), the image the text is cut out of and the insets of the text in the image, as
 * fractions of the line's width.
 */
class DesignBlock(
    val identifier: String,
    val imageSource: ImageSource,
    private val relativeInsets: FrameRect
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(ImageSource::class.java.classLoader)!!,
        FrameRect.permanent(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat())
    )

    /** The insets for a line [scale] wide. */
    fun frameRect(scale: Float): FrameRect = FrameRect.obtain(relativeInsets).scaleSize(scale)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeParcelable(imageSource, flags)
        dest.writeFloat(relativeInsets.left)
        dest.writeFloat(relativeInsets.top)
        dest.writeFloat(relativeInsets.right)
        dest.writeFloat(relativeInsets.bottom)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DesignBlock> = object : Parcelable.Creator<DesignBlock> {
            override fun createFromParcel(source: Parcel) = DesignBlock(source)
            override fun newArray(size: Int) = arrayOfNulls<DesignBlock>(size)
        }

        @JvmField
        val SHORT = DesignBlock("imgly_font_campton_bold", ImageSource.create(R.drawable.imgly_text_design_asset_banderole_short),
            FrameRect.permanent(0.08f, 0.12f, 0.08f, 0.12f))

        @JvmField
        val LONG = DesignBlock("imgly_font_campton_bold", ImageSource.create(R.drawable.imgly_text_design_asset_banderole_long),
            FrameRect.permanent(0.04f, 0.06f, 0.04f, 0.06f))

        @JvmField
        val CELEBRATE_ONE = DesignBlock("imgly_font_rasa_regular", ImageSource.create(R.drawable.imgly_text_design_asset_celebrate1),
            FrameRect.permanent(0.1f, 0.1f, 0.1f, 0.1f))

        @JvmField
        val CELEBRATE_TWO = DesignBlock("imgly_font_rasa_regular", ImageSource.create(R.drawable.imgly_text_design_asset_celebrate2),
            FrameRect.permanent(0.1f, 0.1f, 0.1f, 0.1f))
    }
}
