/*
 * Sets up a text design in a bold font whose rows the bubble superclass draws from two speech
 * bubble row types. It leaves the text's case and the fit-to-width setting as the superclass has
 * them.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix.RowType

/**
 * The text in a stretched speech bubble whose corners and tail keep their shape (the bubbles with
 * cap insets).
 */
open class ObviLixSpeech : ObviLixBubble {

    override val rowTypes: List<RowType>
        get() = BUBBLES

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixSpeech> = object : Parcelable.Creator<ObviLixSpeech> {
            override fun createFromParcel(source: Parcel) = ObviLixSpeech(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixSpeech>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_speech"

        private val FONTS = listOf("imgly_font_campton_bold")

        // The superclass receives these two row types in this order.
        private val BUBBLES = listOf(RowType.speechBubbleSmall2, RowType.speechBubble3)
    }
}
