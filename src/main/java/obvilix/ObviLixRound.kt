/*
 * Sets up a text design whose Backdrop, handed out through getFontProvider(), fills the frame with
 * an oval. Its padding keeps the lines away from the oval's curved edge.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import textlayout.Backdrop

/**
 * The lines on a round patch, with margins wide enough to keep the text inside the oval.
 */
open class ObviLixRound : TextLayoutConfig {

    private val patch = Backdrop { canvas, frame ->
        val paint = Paint().apply {
            isAntiAlias = true
            color = PATCH_COLOR
        }
        // drawOval fills the ellipse inscribed in the frame, so the frame's corners stay empty.
        canvas.drawOval(frame, paint)
    }

    init {
        // The first and third values are 0.18, and the second and fourth are 0.15.
        padding.set(0.18f, 0.15f, 0.18f, 0.15f)
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun getFontProvider(): Backdrop? = patch

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixRound> = object : Parcelable.Creator<ObviLixRound> {
            override fun createFromParcel(source: Parcel) = ObviLixRound(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixRound>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_round"

        private val FONTS = listOf("imgly_font_campton_bold")

        private const val PATCH_COLOR = 0xff23396b.toInt()
    }
}
