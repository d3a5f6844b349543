/*
 * Sets up a text design that uppercases the text and lays it in the row types its bubble
 * superclass draws, here a single speech bubble type, fitted to the width.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix.RowType

/**
 * The text in capitals, cut out of a square comic bubble.
 */
open class ObviLixComic : ObviLixBubble {

    override val rowTypes: List<RowType>
        get() = BUBBLES

    override val isFitToWidth: Boolean
        get() = true

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun normalizeText(inputText: String): String {
        // Uppercasing uses the default locale, so results follow the device language; under a
        // Turkish locale, for example, "i" becomes a dotted capital İ.
        return super.normalizeText(inputText).uppercase(java.util.Locale.getDefault())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixComic> = object : Parcelable.Creator<ObviLixComic> {
            override fun createFromParcel(source: Parcel) = ObviLixComic(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixComic>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_comic"

        private val FONTS = listOf("imgly_font_comic")

        private val BUBBLES = listOf(RowType.speechBubble5)
    }
}
