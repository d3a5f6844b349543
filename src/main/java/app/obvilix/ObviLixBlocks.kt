/*
 * Lays out text as uppercase lines and picks a random style for each line. Short chunks become
 * plain lines or a banderole-masked line, and longer chunks may also be aligned left or right.
 * layoutText clears isMasking and then hands off to the inherited layout. createLine routes mask
 * and plain requests through createBlock, which allows at most one masked line per layout. The
 * banderole list is carried through a Parcel.
 */
package app.obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import observable.ValueHolder
import observable.observe
import textlayout.DesignBlock
import textlayout.TextLayoutResult
import textlayout.Backdrop
import textattributes.TextAttributes
import text.line.AlignedTextLine
import ly.img.android.pesdk.backend.model.config.FontConfig
import text.layout.SingleLineText
import text.layout.TextBlock
import text.line.MaskedTextLineImpl
import typography.WordList
import util.lookupAsset

open class ObviLixBlocks : TextLayoutConfig {

    /**
     * masked makes createBlock build a MaskedTextLineImpl from a random banderole; noMask makes it
     * build a SingleLineText.
     */
    protected enum class MaskMode {
        noMask,
        masked
    }

    protected lateinit var banderoles: List<DesignBlock>



    /**
     * Set when a masked block is created and cleared only by layoutText, so it records whether the
     * current layout already holds a masked line.
     */
    protected var isMasking: Boolean = false
        private set
    private var backdrop: Backdrop? = null

    // Random style index for chunks with fewer than three words.
    private val shortChunkStyle = ValueHolder { 0..2 }.observe(listeners)
    // Random style index for chunks with three or more words.
    private val longChunkStyle = ValueHolder { 0..3 }.observe(listeners)
    /**
     * The lambda reads banderoles when it runs, not when the field is initialized, so it sees the
     * list assigned later in the constructor body.
     */
    private val banderoleSource = ValueHolder { banderoles }.observe(listeners)

    constructor(identifier: String, fonts: List<String>, banderoles: List<DesignBlock> = DEFAULT_BANDEROLES) : super(identifier, fonts) {
        padding.set(0f,0f,0f,0f)
        textSize = 0.0083333334f
        this.banderoles = banderoles
    }

    constructor() : this(IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    constructor(source: Parcel) : super(source) {
        padding.set(0f,0f,0f,0f)
        textSize = 0.0083333334f
        // Must be read after super(source), matching the order in which writeToParcel writes it;
        // the non-null assertion throws if the parcel holds no list.
        banderoles = source.createTypedArrayList(DesignBlock.CREATOR)!!
    }

    protected open fun createBlock(textChunk: WordList, maskMode: MaskMode, textSize: Float, attributes: TextAttributes): TextBlock {
        // Only one masked block per layout.
        @Suppress("NAME_SHADOWING")
        val maskMode = if(isMasking) MaskMode.noMask else maskMode
        // Example: the first masked request in a layout returns a masked line and sets isMasking,
        // and a second request in the same layout becomes a plain SingleLineText.
        return when (maskMode) {
            MaskMode.masked -> {
                isMasking = true
                val block = banderoleSource.random()
                // The masked line takes its font from the chosen block's identifier, centered, and
                // its frame from the block given textSize; the caller's attributes are not used.
                MaskedTextLineImpl(
                        textChunk,
                        textSize,
                        TextAttributes(
                                lookupAsset(getAssetConfig(), FontConfig::class, block.identifier),
                                Paint.Align.CENTER
                        ),
                        block.imageSource,
                        block.frameRect(textSize),
                        null,
                        -1
                )
            }

            MaskMode.noMask -> {
                SingleLineText(
                    textChunk,
                    textSize,
                    attributes
                )
            }
        }
    }


    // region TextLayoutConfig

    override fun getFontProvider(): Backdrop? = backdrop

    override fun layoutText(inputText: String, frameRatio: Float): TextLayoutResult {
        // Reset first so that a masked line from an earlier layout does not block masking in this
        // one.
        isMasking = false
        return super.layoutText(inputText, frameRatio)
    }

    override fun normalizeText(inputText: String): String {
        // Uppercasing uses the device's default locale, so some letters can come out differently
        // between locales.
        return super.normalizeText(inputText).uppercase(java.util.Locale.getDefault())
    }

    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        // Chunks under three words draw from 0..2 and only 0 asks for a mask, so a two-word chunk
        // that draws 1 or 2 becomes a plain line.
        return if(textChunk.size < 3) {
            when (shortChunkStyle.random()) {
                0 -> createBlock(textChunk, MaskMode.masked, textSize, attributes)
                1 -> createBlock(textChunk, MaskMode.noMask, textSize, attributes)
                2 -> createBlock(textChunk, MaskMode.noMask, textSize, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        } else {
            // Chunks of three or more words draw from 0..3: 0 and 1 align left and right, 2 asks
            // for a mask, and 3 builds a plain line directly without going through createBlock.
            when (longChunkStyle.random()) {
                0 -> AlignedTextLine(
                    textChunk,
                    textSize,
                    attributes,
                    AlignedTextLine.Alignment.left
                )

                1 -> AlignedTextLine(
                    textChunk,
                    textSize,
                    attributes,
                    AlignedTextLine.Alignment.right
                )

                2 -> createBlock(textChunk, MaskMode.masked, textSize, attributes)
                3 -> SingleLineText(
                    textChunk,
                    textSize,
                    attributes
                )

                else -> throw RuntimeException("Random out of range")
            }
        }
    }
    // endregion // TextLayoutConfig

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(banderoles)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBlocks> = object : Parcelable.Creator<ObviLixBlocks> {
            override fun createFromParcel(source: Parcel): ObviLixBlocks {
                return ObviLixBlocks(source)
            }

            override fun newArray(size: Int): Array<ObviLixBlocks?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField val IDENTIFIER = "imgly_text_design_blocks"

        private val DEFAULT_FONTS = listOf("imgly_font_campton_bold")
        private val DEFAULT_BANDEROLES = listOf(
            DesignBlock.SHORT,
            DesignBlock.LONG
        )
    }
}
