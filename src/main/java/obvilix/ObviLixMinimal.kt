/*
 * Sets up a text design in a light font that lowercases the text and caps at two the line count
 * the superclass computes.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import ly.img.android.pesdk.utils.MathUtils
import typography.WordList

/**
 * Small letters in a light font, in no more than two lines.
 */
open class ObviLixMinimal : TextLayoutConfig {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun normalizeText(inputText: String): String {
        // Lowercasing uses the device's default locale.
        return super.normalizeText(inputText).lowercase(java.util.Locale.getDefault())
    }

    /**
     * Takes the smaller of the superclass count and 2, so a count of 5 becomes 2 while a count of
     * 1 stays 1.
     */
    override fun computeTargetLineCount(words: WordList): Int = MathUtils.min(super.computeTargetLineCount(words), 2)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixMinimal> = object : Parcelable.Creator<ObviLixMinimal> {
            override fun createFromParcel(source: Parcel) = ObviLixMinimal(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixMinimal>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_minimal"

        private val FONTS = listOf("imgly_font_light")
    }
}
