/*
 * Sets up a text design whose lines are SingleLineText blocks. In their drawBefore() hook, each
 * block draws its own text once more in SHADOW_COLOR, shifted right and down.
 */
package obvilix

import android.graphics.Canvas
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import text.layout.SingleLineText
import text.layout.TextBlock
import textattributes.TextAttributes
import typography.WordList

/**
 * Each line casts a dark shadow: a copy of its text drawn first, moved right and down by a tenth
 * of the line's height.
 */
open class ObviLixShadow : TextLayoutConfig {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
        return object : SingleLineText(words, width, attributes) {
            override fun drawBefore(canvas: Canvas) {
                // The shared attributes' color is switched to the shadow color and restored
                // afterwards, so later drawing keeps the line's own color.
                val color = attributes.color
                val offset = size.height * 0.1f
                attributes.color = SHADOW_COLOR
                // save() and restore() keep the translate from affecting later drawing.
                canvas.save()
                canvas.translate(offset, offset)
                drawText(canvas)
                canvas.restore()
                attributes.color = color
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixShadow> = object : Parcelable.Creator<ObviLixShadow> {
            override fun createFromParcel(source: Parcel) = ObviLixShadow(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixShadow>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_shadow"

        private val FONTS = listOf("imgly_font_galano_grotesque_bold")

        private const val SHADOW_COLOR = 0xb3000000.toInt()
    }
}
