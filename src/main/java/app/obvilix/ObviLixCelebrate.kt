/*
 * Celebrate variant that sets each line as a SingleLineText, cycles fonts by line index, and uses
 * fewer, fuller lines than the base layout. layoutText resets its masking flag and the text size
 * before delegating, so each layout starts from the same values.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import textlayout.DesignBlock
import textlayout.TextLayoutResult
import textattributes.TextAttributes
import ly.img.android.pesdk.backend.model.config.FontConfig
import text.layout.SingleLineText
import text.layout.TextBlock
import typography.WordList
import ly.img.android.pesdk.utils.MathUtils

open class ObviLixCelebrate : ObviLixBlocks {

    private var masking: Boolean = false

    constructor(identifier: String, fonts: List<String>, banderoles: List<DesignBlock>) : super(identifier, fonts, banderoles) {
        padding.set(0f,0f,0f,0f)
    }

    constructor() : this(IDENTIFIER4, FONTS, CELEBRATE_BANDEROLES)

    constructor(source: Parcel) : super(source) {
        padding.set(0f,0f,0f,0f)
    }

    fun setMasking(masking: Boolean) {
        this.masking = masking
    }

    private fun selectWordSet(textChunk: WordList, textSize: Float, attributes: TextAttributes): TextBlock {

        // Only the two listed font ids switch to textChunk.alternative(); any other font keeps the
        // chunk as given.
        val wordChunkTwo: WordList = when(attributes.font.getId()) {
            "imgly_font_handycheera_regular",
            "imgly_font_amberlight" -> textChunk.alternative()
            else -> textChunk
        }

        return SingleLineText(wordChunkTwo, textSize, attributes)
    }

    override fun getLineConfig(lineIndex: Int, textChunk: WordList): FontConfig {
        return getConfigs()[lineIndex % getConfigs().size]
    }

    override fun layoutText(inputText: String, frameRatio: Float): TextLayoutResult {
        masking = false
        // Replaces the text size set by the ObviLixBlocks constructors, on every layout.
        textSize = 0.033333335f
        return super.layoutText(inputText, frameRatio)
    }

    override fun countWords(textChunk: WordList): Int {
        // Integer division with a floor of 1: 12 words give 2, while 3 words give 0 and are raised
        // to 1.
        return MathUtils.max(textChunk.wordCount / 5, 1)
    }

    override fun computeTargetLineCount(textChunk: WordList): Int {
        // The inherited target is cut to 70% and truncated, but never drops below 1: 5 becomes 3,
        // while 1 becomes 0.7, which truncates to 0 and is raised to 1.
        return MathUtils.max((super.computeTargetLineCount(textChunk) * 0.7f).toInt(), 1)
    }

    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        return selectWordSet(textChunk, textSize, attributes)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ObviLixCelebrate> = object : Parcelable.Creator<ObviLixCelebrate> {
            override fun createFromParcel(source: Parcel): ObviLixCelebrate {
                return ObviLixCelebrate(source)
            }

            override fun newArray(size: Int): Array<ObviLixCelebrate?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField val IDENTIFIER4 = "imgly_text_design_celebrate"

        private val FONTS = listOf("imgly_font_handycheera_regular", "imgly_font_rasa_regular")
        private val CELEBRATE_BANDEROLES = listOf(DesignBlock.CELEBRATE_ONE, DesignBlock.CELEBRATE_TWO)

        @JvmStatic
        protected fun getDefaultBanderoles(): List<DesignBlock> = CELEBRATE_BANDEROLES
    }
}
