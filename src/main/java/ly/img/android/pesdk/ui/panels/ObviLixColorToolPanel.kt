/*
 * Binds the shared color option panel to the text color of the selected ObviLix layer. The color
 * choices come from UiConfigObviLix, and a picked color is written both to UiStateObviLix and to
 * the layer captured in preAttach. That captured layer is held only between preAttach and
 * onDetached; outside that span getColor returns 0 and setColor updates only the UI state.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ColorItem

@Keep
open class ObviLixColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val obviLixConfig = stateHandler[UiConfigObviLix::class]
    private  val obviLixUiState = stateHandler[UiStateObviLix::class]
    private var currentObviLixLayerSettings: ObviLixLayerSettings? =  null

    override fun getColorList(): ArrayList<ColorItem> = obviLixConfig.colorList
    override fun getColor(): Int =  currentObviLixLayerSettings?.textColor ?: 0

    override fun setColor(color: Int) {
        obviLixUiState.setTextColor(color)
        currentObviLixLayerSettings?.apply { textColor = color }
        saveLocalState()
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The as? cast leaves the reference null when the selected layer is not an ObviLix layer,
        // so getColor and setColor fall back through their null-aware calls instead of throwing.
        currentObviLixLayerSettings = layerListSettings.selected as? ObviLixLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        currentObviLixLayerSettings = null
    }

    override fun getHistoryLevel(): Int = -2
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    companion object {
        const val TOOL_ID = "imgly_tool_text_design_color"
    }
}
