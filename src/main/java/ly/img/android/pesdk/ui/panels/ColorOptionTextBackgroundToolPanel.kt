/*
 * Text panel that offers the configured background colors and applies a picked color to the text
 * UI state and, when a text layer is current, to that layer's style.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import java.util.ArrayList

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextOptionToolPanel2(stateHandler) {

    override fun getColor(): Int = currentTextLayerSettings?.textStyle?.backgroundColor ?: 0

    override fun getColorList(): ArrayList<ColorItem> = textConfig.backgroundColors

    override fun setColor(color: Int) {
        // The UI state is updated even when no text layer is selected; the layer update below is
        // skipped in that case.
        uiStateText.setBackgroundColor(color)
        currentTextLayerSettings?.apply {
            textStyle.backgroundColor = color
            resetConfig()
        }
    }


    companion object {
        const val TOOL_ID = "imgly_tool_text_background_color"
    }
}
