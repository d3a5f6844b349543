/*
 * Base for sticker option panels. Just before the panel attaches, it takes the layer selected in
 * the layer list and keeps it if that layer is an image sticker. It drops the reference again on
 * detach. Subclasses read the layer through imageStickerSettings and take their colour choices
 * from the sticker UI config.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker

abstract class StickerOptionToolPanel2(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class)
    private val uiConfigSticker: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class)
    private var currentImageStickerSettings: ImageStickerLayerSettings? = null

    /**
     * Undo history is recorded only for the layer list settings.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun getColorList() = uiConfigSticker.getStickerColorList()

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The as? cast leaves the field null when no layer is selected or the selection is not an
        // image sticker, so subclasses must handle null.
        currentImageStickerSettings = layerListSettings.selected as? ImageStickerLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        // Runs after the base detach; the next preAttach looks up the selection again.
        currentImageStickerSettings = null
    }

    protected val imageStickerSettings
        get() = currentImageStickerSettings

    override fun getHistoryLevel() = -2
}
