/*
 * Base for text option panels. It exposes the text UI config and text UI state to subclasses. It
 * remembers the selected layer only while the panel is attached, and only if that layer is a text
 * layer.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

abstract class TextOptionToolPanel2(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    protected val textConfig: UiConfigText = stateHandler.getStateModel(UiConfigText::class)
    protected val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class)
    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class)

    /**
     * Subclasses may read this but cannot assign it; only attach and detach change it.
     */
    protected var currentTextLayerSettings: TextLayerSettings? = null
        private set

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The value is null when no layer is selected or the selected layer is not a text layer.
        currentTextLayerSettings = layerListSettings.selected as? TextLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        // Cleared after the base detach, so the value is non-null only between preAttach and
        // detach.
        currentTextLayerSettings = null
    }

    override fun getHistoryLevel() = -2
}
