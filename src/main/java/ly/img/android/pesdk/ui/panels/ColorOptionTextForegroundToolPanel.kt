/*
 * Text panel that offers the configured foreground colors and applies a picked color to the text
 * UI state and, when a layer is current, to its style.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import java.util.ArrayList

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextOptionToolPanel2(stateHandler) {

    override fun getColor() = currentTextLayerSettings?.textStyle?.foregroundColor ?: 0

    override fun getColorList(): ArrayList<ColorItem> = textConfig.foregroundColors

    override fun setColor(color: Int) {
        uiStateText.setForegroundColor(color)
        currentTextLayerSettings?.apply {
            textStyle.foregroundColor = color
            // Runs only for a current layer, after the new color is written into its style.
            resetConfig()
        }

    }

    companion object
}
