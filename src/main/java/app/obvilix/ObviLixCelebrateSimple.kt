/*
 * Celebrate variant that places a randomly chosen decorative image above the text and may turn one
 * line into a banderole-masked line. buildLines builds the sticker, lets the inherited code build
 * the text lines, and then puts the sticker in front. createLine asks for a mask only under limits
 * on word count, the existing mask and imageChoice; otherwise it falls back to ObviLixCelebrate's
 * line.
 */
package app.obvilix

import android.os.Parcel
import android.os.Parcelable
import observable.IntCounter
import observable.ValueHolder
import observable.observe
import textattributes.TextAttributes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontConfig
import text.layout.TextBlock
import sticker.ImageSticker
import typography.WordList
import util.lookupAsset

open class ObviLixCelebrateSimple : ObviLixCelebrate {

    /**
     * Only this class can replace the list, and imageSourcesLazy reads it through a lambda each
     * time a sticker is built.
     */
    var imageSources: List<ImageSource> = listOf(
            ImageSticker.decorativeImage5,
            ImageSticker.decorativeImage6,
            ImageSticker.decorativeImage7)
        private set
    private val imageSourcesLazy: ValueHolder<ImageSource> =
       ValueHolder { imageSources }.observe(listeners)
    private val imageChoice: IntCounter =
        IntCounter(totalIntegers = 2, availableIntegers = 1).observe(listeners)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, getDefaultBanderoles()) {
        padding.set(0f,0f,0f,0f)
    }

    constructor() : this(IDENTIFIER5, FONTS)

    constructor(source: Parcel) : super(source) {
        padding.set(0f,0f,0f,0f)
    }

    override fun buildLines(lines: ArrayList<WordList>, textSize: Float): MutableList<TextBlock> {
        setMasking(true)

        val imageSource = imageSourcesLazy.random()

        val imageStickerTop = ImageSticker(
                textSize,
                textSize * 0.5f,
                imageSource,
                true
        )
        // The sticker is relaid out with the same textSize as the text and then inserted ahead of
        // the lines at index 0.
        imageStickerTop.relayout()

        val layout = super.buildLines(lines, textSize)

        layout.add(0, imageStickerTop)
        return layout
    }

    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        if(textChunk.wordCount < 4) {
            // This changes the attributes object that was passed in, so chunks under four words
            // are set in this font.
            attributes.font = lookupAsset(getAssetConfig(), FontConfig::class, "imgly_font_rasa_regular")
        }

        // The counter is advanced on every call, before the condition is checked, so it moves even
        // for lines that cannot be masked.
        val isMaskable = imageChoice.next()

        return if(textChunk.wordCount < 13 && !isMasking && isMaskable) {
            // Celebrate does not override createBlock, so this reaches the banderole-masked branch
            // of ObviLixBlocks, which sets isMasking.
            createBlock(textChunk, MaskMode.masked, textSize, attributes)
        } else {
            super.createLine(textChunk, lineIndex, textSize, attributes)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ObviLixCelebrateSimple> = object : Parcelable.Creator<ObviLixCelebrateSimple> {
            override fun createFromParcel(source: Parcel): ObviLixCelebrateSimple {
                return ObviLixCelebrateSimple(source)
            }

            override fun newArray(size: Int): Array<ObviLixCelebrateSimple?> {
                return arrayOfNulls(size)
            }
        }
        @JvmField val IDENTIFIER5 = "imgly_text_design_celebrate_simple"

        private val FONTS = listOf("imgly_font_amberlight", "imgly_font_rasa_regular")
    }
}
