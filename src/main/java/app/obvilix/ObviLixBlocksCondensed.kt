/*
 * Condensed variant that never produces a masked line and uses one font for the whole layout.
 * layoutText draws that font from configObservable before delegating, and getLineConfig returns it
 * for every line index. Long chunks can still come out left or right aligned through the inherited
 * createLine.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import textlayout.TextLayoutResult
import textattributes.TextAttributes
import ly.img.android.pesdk.backend.model.config.FontConfig
import text.layout.SingleLineText
import text.layout.TextBlock
import typography.WordList

open class ObviLixBlocksCondensed : ObviLixBlocks {

    /**
     * Holds the font drawn by the most recent layoutText; the system font applies only before the
     * first layout.
     */
    private var systemFont: FontConfig = FontConfig.SYSTEM_FONT

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER2, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createBlock(textChunk: WordList, maskMode: MaskMode, textSize: Float, attributes: TextAttributes): TextBlock {
        return SingleLineText(textChunk, textSize, attributes)
    }

    override fun getLineConfig(lineIndex: Int, textChunk: WordList): FontConfig {
        return systemFont
    }

    override fun layoutText(inputText: String, frameRatio: Float): TextLayoutResult {
        // Drawn before super.layoutText so the lines built during that layout see the new font.
        systemFont = configObservable.random()
        return super.layoutText(inputText, frameRatio)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocksCondensed> = object : Parcelable.Creator<ObviLixBlocksCondensed> {
            override fun createFromParcel(source: Parcel): ObviLixBlocksCondensed {
                return ObviLixBlocksCondensed(source)
            }

            override fun newArray(size: Int): Array<ObviLixBlocksCondensed?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField val IDENTIFIER2 = "imgly_text_design_blocks_condensed"

        private val FONTS = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black"
        )
    }
}
