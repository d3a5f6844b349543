package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix
import observable.ValueHolder
import observable.observe
import text.layout.TextBlock
import text.line.MaskedTextLineImpl
import textattributes.TextAttributes
import typography.WordList
import ly.img.android.pesdk.utils.MathUtils

/**
 * The whole text, merged into one block, cut out of a speech bubble that is picked at random from
 * [rowTypes] for each layout. The bubble keeps at least its row's height ratio instead of being
 * squared.
 */
open class ObviLixBubble : MaskedObviLix {

    private val bubble = ValueHolder { rowTypes }.observe(listeners)

    /** The bubbles to choose from. */
    protected open val rowTypes: List<RowType>
        get() = BUBBLES

    override val isFitToWidth: Boolean
        get() = false

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
        val rowType = bubble.value()
        attributes.setAlignment(Paint.Align.CENTER)
        return MaskedTextLineImpl(words, width, attributes, rowType.image,
                rowType.scaleRelativeInsets(width), rowType.capInsets, -1).apply {
            size.setHeight(if (isFitToWidth) {
                size.width
            } else {
                MathUtils.max(size.height, size.width * rowType.minimumHeightRatio)
            })
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBubble> = object : Parcelable.Creator<ObviLixBubble> {
            override fun createFromParcel(source: Parcel) = ObviLixBubble(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixBubble>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_bubble"

        private val FONTS = listOf("imgly_font_galano_grotesque_bold")

        private val BUBBLES = listOf(RowType.speechBubbleSmall, RowType.speechBubble4)
    }
}
