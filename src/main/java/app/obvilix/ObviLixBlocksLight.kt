/*
 * Light variant that lays out unmasked lines and frames them with one decoration line above and
 * one below.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import textattributes.TextAttributes
import text.layout.SingleLineText
import text.layout.TextBlock
import text.line.DecorationLine
import typography.WordList

open class ObviLixBlocksLight : ObviLixBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER3, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createBlock(textChunk: WordList, maskMode: MaskMode, textSize: Float, attributes: TextAttributes): TextBlock {
        // Because createBlock is overridden, a mask request from the inherited createLine yields a
        // plain line, so isMasking stays false.
        return SingleLineText(textChunk, textSize, attributes)
    }

    override fun buildLines(lines: ArrayList<WordList>, textSize: Float): MutableList<TextBlock> {
        val layout = super.buildLines(lines, textSize)

        // The top decoration uses 0.032 of textSize and the bottom one 0.08 as their second
        // argument, and each one is relaid out before it joins the list.
        val topLine = DecorationLine(textSize, textSize * 0.032f, style = DecorationLine.LineStyle.longLine)
        topLine.relayout()

        val bottomLine = DecorationLine(textSize, textSize * 0.08f, style = DecorationLine.LineStyle.longAndShortLine)
        bottomLine.relayout()

        // Inserting at index 0 and then appending puts the decorations first and last, so three
        // text lines become a list of five blocks.
        layout.add(0, topLine)
        layout.add(bottomLine)
        return layout
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocksLight> = object : Parcelable.Creator<ObviLixBlocksLight> {
            override fun createFromParcel(source: Parcel): ObviLixBlocksLight {
                return ObviLixBlocksLight(source)
            }

            override fun newArray(size: Int): Array<ObviLixBlocksLight?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField val IDENTIFIER3 = "imgly_text_design_blocks_light"

        private val FONTS = listOf("imgly_font_sue_ellen_francisco")
    }
}
