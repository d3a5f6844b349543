package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix
import typography.WordList

/**
 * Each line a sticker of its own: the lines are not merged, and each is cut out of its own black
 * strip, as high as its text.
 */
open class ObviLixStickerIdentifier : MaskedObviLix {

    override val isFitToWidth: Boolean
        get() = false

    init {
        // The strips stand apart by this fraction of the width.
        textSize = 0.02f
    }

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun postProcessLines(inputLines: ArrayList<WordList>): ArrayList<WordList> = inputLines

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixStickerIdentifier> = object : Parcelable.Creator<ObviLixStickerIdentifier> {
            override fun createFromParcel(source: Parcel) = ObviLixStickerIdentifier(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixStickerIdentifier>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_sticker"

        private val FONTS = listOf("imgly_font_campton_bold")
    }
}
