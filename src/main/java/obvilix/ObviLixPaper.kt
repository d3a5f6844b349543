/*
 * Sets up a text design in a handwritten font whose rows the bubble superclass draws from three
 * watercolour row types. Unlike the comic design, it leaves the text's case and the fit-to-width
 * setting as the superclass has them.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix.RowType

/**
 * The text cut out of a patch of watercolour paper in a handwritten font.
 */
open class ObviLixPaper : ObviLixBubble {

    override val rowTypes: List<RowType>
        get() = PAPERS

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixPaper> = object : Parcelable.Creator<ObviLixPaper> {
            override fun createFromParcel(source: Parcel) = ObviLixPaper(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixPaper>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_paper"

        private val FONTS = listOf("imgly_font_sue_ellen_francisco")

        private val PAPERS = listOf(RowType.watercolor01, RowType.watercolor02, RowType.watercolor03)
    }
}
