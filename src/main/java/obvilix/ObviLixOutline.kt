/*
 * Sets up a text design that pads all four sides by 0.08. Through getFontProvider() it supplies a
 * Backdrop that strokes a rectangle around the frame.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import textlayout.Backdrop

/**
 * The lines inside a drawn rectangle, with a margin all round.
 */
open class ObviLixOutline : TextLayoutConfig {

    private val outline = Backdrop { canvas, frame ->
        val stroke = frame.width() * 0.015f
        val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = OUTLINE_COLOR
        }
        // A stroke is centred on its path, so insetting each edge by half the width (3 pixels in
        // that example) keeps the whole line inside the frame rather than half outside it.
        canvas.drawRect(frame.left + stroke / 2f, frame.top + stroke / 2f, frame.right - stroke / 2f, frame.bottom - stroke / 2f, paint)
    }

    init {
        padding.set(0.08f, 0.08f, 0.08f, 0.08f)
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun getFontProvider(): Backdrop? = outline

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixOutline> = object : Parcelable.Creator<ObviLixOutline> {
            override fun createFromParcel(source: Parcel) = ObviLixOutline(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixOutline>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_outline"

        private val FONTS = listOf("imgly_font_galano_grotesque_bold")

        private const val OUTLINE_COLOR = 0xffffffff.toInt()
    }
}
