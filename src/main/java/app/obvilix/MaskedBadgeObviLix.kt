/*
 * Lays out text as a centered square badge whose background is chosen from four badge presets held
 * in a ValueHolder. It reuses the merging, lowercasing and first-block squaring inherited from
 * MaskedObviLix and replaces only line creation. Each createLine reads the current badge, fixes
 * the alignment at center and builds a MaskedTextLineImpl using that badge's image and insets.
 */
package app.obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.obvilix.MaskedObviLix.RowType
import observable.IntCounter
import observable.ValueHolder
import observable.observe
import text.layout.TextBlock
import text.line.MaskedTextLineImpl
import textattributes.TextAttributes
import typography.WordList

open class MaskedBadgeObviLix : MaskedObviLix {

    /** The [RowType] */
    private val badgeType = ValueHolder { badges }.observe(listeners)
    /**
     * Shadows nothing in the parent because the parent's counter is private, so this is an
     * independent spacing setting.
     */
    private val spacing = IntCounter().observe(listeners)

    constructor() : this(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
        // Reads the current selection once per line, so all insets passed below come from the same
        // badge.
        val badgeType = this.badgeType.value()
        // Ignores the inherited alignment setting and always centers badge text.
        attributes.setAlignment(Paint.Align.CENTER)

        return MaskedTextLineImpl(words, width, attributes, badgeType.image,
                badgeType.scaleRelativeInsets(width),
                capInsets = badgeType.capInsets, maxLines = -1, scaleCapInsets = 0.9f.toFloat())
                .apply {
                    // Squares every line unconditionally, without consulting isFitToWidth as the
                    // parent's createLine does.
                    size.setHeight(size.width)
                    setSpacing(spacing.isEnabled())
                }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaskedBadgeObviLix> = object : Parcelable.Creator<MaskedBadgeObviLix> {
            override fun createFromParcel(source: Parcel): MaskedBadgeObviLix {
                return MaskedBadgeObviLix(source)
            }

            override fun newArray(size: Int): Array<MaskedBadgeObviLix?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val identifier = "imgly_text_design_masked_badge"

        private val fonts = listOf("imgly_font_campton_bold")

        /**
         * Order of the selectable badges, drawn from the shared RowType presets.
         */
        private val badges = listOf(RowType.badge1, RowType.badge2, RowType.badge3, RowType.badge4)
    }
}
