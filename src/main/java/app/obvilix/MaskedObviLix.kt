/*
 * Renders text as one merged, lowercased block on top of a masked background image, using the
 * Galano Grotesque Bold font and a selectable left, center or right alignment. The base layout
 * calls postProcessLines to fold every input line into a single entry, then createLine to build a
 * MaskedTextLineImpl from the default RowType, and buildLines afterwards adjusts the first
 * resulting block. The isFitToWidth flag drives the height rule in both createLine and buildLines,
 * so the two must agree. RowType bundles a background image with its insets and minimum height
 * ratio, and its companion holds the shared presets used here and by the badge design.
 */
package app.obvilix

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import observable.IntCounter
import observable.Observable
import observable.observe
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.layout.TextBlock
import text.line.MaskedTextLineImpl
import textattributes.TextAttributes
import typography.WordList
import transform.FrameRect
import ly.img.android.pesdk.utils.MathUtils

open class MaskedObviLix : TextLayoutConfig {

    /** The alignment of the text. */
    val alignment = Observable { alignments }.observe(listeners)
    /**
     * Private to this class, so a subclass that declares its own spacing counter gets a separate
     * instance rather than this one.
     */
    private val spacing = IntCounter().observe(listeners)

    protected open val currentAlignment: Paint.Align
        get() = alignment.get()

    /**
     * Falls back to the companion identifier and fonts list.
     */
    constructor() : this(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Squares the first block after the base layout when isFitToWidth holds. Because
     * postProcessLines leaves a single entry, that first block is normally the only one.
     */
    override fun buildLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
        return super.buildLines(lines, width).also {
            it.firstOrNull()?.let { firstElement ->
                if (isFitToWidth) {
                    firstElement.size.setHeight(firstElement.size.width)
                }
            }
        }
    }

    /** Merges all input lines into one line. */
    override fun postProcessLines(inputLines: ArrayList<WordList>): ArrayList<WordList> {
        // Words in a line are joined by spaces and lines by newlines, so [["big","sale"],["now"]]
        // becomes the single string "big sale\nnow". An empty input still yields one empty-string
        // entry.
        return arrayListOf(WordList(1) { inputLines.joinToString("\n") { it.joinToString(" ") } })
    }

    override fun normalizeText(inputText: String): String {
        // Uses Kotlin's toLowerCase(), which follows the default locale, after the base
        // normalization has run.
        return super.normalizeText(inputText).lowercase(java.util.Locale.getDefault())
    }

    override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
        // Always uses defaultRow, whatever lineIndex is. Other presets are reached only by
        // subclasses that override this method.
        val rowType = RowType.defaultRow
        // Setting the alignment on the shared attributes happens before the line is constructed,
        // so the line sees the chosen alignment.
        attributes.setAlignment(currentAlignment)
        return MaskedTextLineImpl(words, width, attributes, rowType.image,
                rowType.scaleRelativeInsets(width),
                rowType.capInsets, -1, 0.0f,
                scaleCapInsets = 0.7f.toFloat()).apply {
            // With fit-to-width the block becomes square. Otherwise it keeps at least width times
            // minimumHeightRatio, for example 400 × 0.7 = 280 for a 0.7 preset. defaultRow's ratio
            // of 0.0 leaves size.axis unchanged.
            size.setHeight(if (isFitToWidth) {
                size.width
            } else {
                MathUtils.max(size.height,
                        size.width * rowType.minimumHeightRatio)
            })
            // The this@MaskedObviLix qualifier makes this read the design's own counter rather
            // than any spacing member of the line receiver inside apply.
            setSpacing(this@MaskedObviLix.spacing.isEnabled())
        }
    }

    /**
     * Returns a constant true here. An override returning false skips the square step in
     * buildLines and switches createLine to the minimum-height rule.
     */
    protected open val isFitToWidth get() = true

    /**
     * Immutable description of a masked background, holding the image, optional capInsets, a
     * minimum height ratio and the relativeInsets that are scaled per line.
     */
    class RowType(
            val image: ImageSource,
            val minimumHeightRatio: Float = 0.0f,
            val sizeToFitContent: Boolean = true,
            val capInsets: Rect = Rect(),
            /**
             * The relative insets of the row.
             */
            private val relativeInsets: FrameRect) {

        /**
         * Obtains a FrameRect from relativeInsets and applies scaleSize to it. createLine passes
         * the line width as the scale.
         */
        fun scaleRelativeInsets(scale: Float): FrameRect {
            return FrameRect.obtain(relativeInsets).scaleSize(scale)
        }

        companion object {
            /**
             * The only preset that createLine in this class uses. It has equal insets on all
             * sides, a zero height ratio and empty capInsets.
             */
            val defaultRow = RowType(ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
                    relativeInsets = FrameRect.obtain().apply { top = 0.1f; left = 0.1f; right = 0.1f; bottom = 0.1f }
            )

            /**
             * Badges 1 to 4 share identical insets and differ only in image. They form the
             * selectable list in MaskedBadgeObviLix.
             */
            val badge1 = RowType(ImageSource.create(R.drawable.imgly_text_design_asset_badge1),
                    relativeInsets = FrameRect.obtain().apply { top = 0.3f; left = 0.18f; right = 0.18f; bottom = 0.2f }
            )

            val badge2 = RowType(ImageSource.create(R.drawable.imgly_text_design_asset_badge2),
                    relativeInsets = FrameRect.obtain().apply { top = 0.3f; left = 0.18f; right = 0.18f; bottom = 0.2f }
            )

            val badge3 = RowType(ImageSource.create(R.drawable.imgly_text_design_asset_badge3),
                    relativeInsets = FrameRect.obtain().apply { top = 0.3f; left = 0.18f; right = 0.18f; bottom = 0.2f }
            )

            val badge4 = RowType(ImageSource.create(R.drawable.imgly_text_design_asset_badge4),
                    relativeInsets = FrameRect.obtain().apply { top = 0.3f; left = 0.18f; right = 0.18f; bottom = 0.2f }
            )

            /**
             * Unlike the other presets, the speech bubble entries here supply explicit capInsets
             * alongside relativeInsets.
             */
            val speechBubbleSmall2 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small2),
                    capInsets = Rect().apply { top = 57; left = 171; right = 51; bottom = 123; },
                    relativeInsets = FrameRect.obtain().apply { top = 0.04f; left = 0.07f; right = 0.07f; bottom = 0.12f }
            )

            val speechBubble3 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble3),
                    capInsets = Rect().apply { top = 6; left = 105; right = 15; bottom = 87; },
                    relativeInsets = FrameRect.obtain().apply { top = 0.04f; left = 0.07f; right = 0.07f; bottom = 0.12f }
            )

            /**
             * The positional 0.7f is minimumHeightRatio, which only matters when isFitToWidth is
             * false.
             */
            val speechBubbleSmall = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small),
                    0.7f,
                    relativeInsets = FrameRect.obtain().apply { top = 0.168f; left = 0.164f; right = 0.164f; bottom = 0.227f }
            )

            val speechBubble4 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble4),
                    0.7f,
                    relativeInsets = FrameRect.obtain().apply { top = 0.12480023f; left = 0.2f; right = 0.2f; bottom = 0.29120052f }
            )

            val speechBubble5 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble5),
                    relativeInsets = FrameRect.obtain().apply { top = 0.28f; left = 0.27f; right = 0.27f; bottom = 0.45f }
            )

            val watercolor01 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_01),
                    0.7f,
                    relativeInsets = FrameRect.obtain().apply { top = 0.2f; left = 0.25f; right = 0.25f; bottom = 0.2f }
            )

            val watercolor02 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_02),
                    0.7f,
                    relativeInsets = FrameRect.obtain().apply { top = 0.08f; left = 0.25f; right = 0.25f; bottom = 0.3f }
            )

            val watercolor03 = RowType(
                    ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_03),
                    0.7f,
                    relativeInsets = FrameRect.obtain().apply { top = 0.1f; left = 0.2f; right = 0.2f; bottom = 0.15f }
            )
        }

        /**
         * Compares every constructor property, including the private relativeInsets, so two
         * presets built from equal values are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RowType) return false

            if (image != other.image) return false
            if (minimumHeightRatio != other.minimumHeightRatio) return false
            if (sizeToFitContent != other.sizeToFitContent) return false
            if (capInsets != other.capInsets) return false
            if (relativeInsets != other.relativeInsets) return false

            return true
        }

        /**
         * Follows the 31-multiplier pattern over the same fields that equals compares, so equal
         * RowTypes hash alike. sizeToFitContent contributes 1 when true and 0 when false.
         */
        override fun hashCode(): Int {
            var result = image.hashCode()
            result = 31 * result + minimumHeightRatio.hashCode()
            result = 31 * result + (if (sizeToFitContent) 1 else 0)
            result = 31 * result + capInsets.hashCode()
            result = 31 * result + relativeInsets.hashCode()
            return result
        }

        override fun toString(): String {
            return "RowType(" +
                    "image=$image, " +
                    "minimumHeightRatio=$minimumHeightRatio, " +
                    "sizeToFitContent=$sizeToFitContent, " +
                    "capInsets=$capInsets, " +
                    "relativeInsets=$relativeInsets)"
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaskedObviLix> = object : Parcelable.Creator<MaskedObviLix> {
            // Rebuilds the design through the Parcel constructor, which passes straight to the
            // superclass.
            override fun createFromParcel(source: Parcel): MaskedObviLix {
                return MaskedObviLix(source)
            }

            override fun newArray(size: Int): Array<MaskedObviLix?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Exposed to Java as a static field, and also used as the default identifier by the
         * no-argument constructor.
         */
        @JvmField
        val identifier = "imgly_text_design_masked"

        private val fonts = listOf("imgly_font_galano_grotesque_bold")

        private val alignments = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)
    }
}
