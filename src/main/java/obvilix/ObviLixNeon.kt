/*
 * Sets up a text design that uppercases the text and pads all four sides by 0.08. Through
 * getFontProvider() it hands the superclass a Backdrop that fills the frame with a rounded
 * rectangle.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import textlayout.Backdrop

/**
 * Capitals in a thin font on a dark, rounded sign, as neon tubes are.
 */
open class ObviLixNeon : TextLayoutConfig {

    private val sign = Backdrop { canvas, frame ->
        val paint = Paint().apply {
            isAntiAlias = true
            color = SIGN_COLOR
        }
        // The corner radius is 8% of the frame width, so it scales with the text: a frame 500
        // pixels wide gets 40-pixel corners.
        val radius = frame.width() * 0.08f
        canvas.drawRoundRect(frame, radius, radius, paint)
    }

    init {
        padding.set(0.08f, 0.08f, 0.08f, 0.08f)
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun getFontProvider(): Backdrop? = sign

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(java.util.Locale.getDefault())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixNeon> = object : Parcelable.Creator<ObviLixNeon> {
            override fun createFromParcel(source: Parcel) = ObviLixNeon(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixNeon>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_neon"

        private val FONTS = listOf("imgly_font_light")

        /**
         * The hex literal exceeds the Int range and so is a Long; toInt() keeps its 32 bits as an
         * ARGB color int.
         */
        private const val SIGN_COLOR = 0xff1c1230.toInt()
    }
}
