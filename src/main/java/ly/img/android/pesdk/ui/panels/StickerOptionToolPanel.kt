/*
 * Runs the option bar for the currently selected image sticker layer. Each option either opens
 * another tool or changes the layer list directly. onAttached marks the selected layer as in edit
 * mode and builds the option list from that layer's configured options. refresh and onDetached
 * take the mark away again, so this panel leaves only the layer held in stickerSettings in edit
 * mode. Clicks are ignored when the selection is not an image sticker.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import itemresources.LayoutIds
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import uiresources.UiIds

/**
 * The options of the selected image sticker ("imgly_tool_sticker_options"): replace it, its ink or
 * tint colour, flips, to front, duplicate and delete. While the panel is open the sticker is in
 * edit mode, where touches move, scale and rotate it.
 */
open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemAdapter.OnItemClickListener<IntegerItem> {

  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val uiConfigSticker: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
  /**
   * Set on attach and on refresh, and only when the selection is an ImageStickerLayerSettings.
   * When it is null, onItemClick returns at once for every option.
   */
  private var stickerSettings: ImageStickerLayerSettings? = null
  private lateinit var listView: HorizontalListView

  /**
   * Looked up from the StateHandler on each access instead of being stored.
   */
  private val menuState: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

  override fun getLayoutResource() = LayoutIds.stickerOptionToolPanel

  /**
   * Only LayerListSettings is handed to the base class as history settings; every option here
   * works on its layers.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    stickerSettings = (layerListSettings.selected as? ImageStickerLayerSettings)?.also { it.isInEditMode = true }
    listView = panelView.findViewById(UiIds.optionList)
    listView.setAdapter(ItemAdapter().apply {
      // With no selected sticker, or a sticker with no config, null is passed here and
      // UiConfigSticker.getOptionList builds the list from that.
      setData(uiConfigSticker.getOptionList(stickerSettings?.currentConfig?.options))
      setOnItemClickListener(this@StickerOptionToolPanel)
    })
  }

  override fun onItemClick(item: IntegerItem) {
    val settings = stickerSettings ?: return
    when (item.value) {
      UiConfigSticker.OPTION_REPLACE -> menuState.pushToolById("imgly_tool_sticker_selection")
      UiConfigSticker.OPTION_INK -> menuState.pushToolById("imgly_tool_sticker_ink_color")
      UiConfigSticker.OPTION_TINT -> menuState.pushToolById("imgly_tool_sticker_tint_color")
      // Flips and bring-to-front change the layer in place and record it with saveLocalState; the
      // result of also is discarded.
      UiConfigSticker.OPTION_FLIP_H -> settings.flipHorizontal().also { saveLocalState() }
      UiConfigSticker.OPTION_FLIP_V -> settings.flipVertical().also { saveLocalState() }
      UiConfigSticker.OPTION_TO_FRONT -> layerListSettings.bringToFront(settings).also { saveLocalState() }
      // Duplicate records the change with saveEndState and then calls refresh. Edit mode therefore
      // moves from the old layer to whichever layer the list has selected after duplicating.
      UiConfigSticker.OPTION_DUPLICATE -> {
        layerListSettings.duplicateLayer(settings)
        saveEndState()
        refresh()
      }
      // Delete records the change with saveEndState, then clears the tool stack back to its root,
      // because the options no longer have a layer to act on.
      UiConfigSticker.OPTION_DELETE -> {
        layerListSettings.removeLayer(settings)
        saveEndState()
        menuState.clearToolStackToRoot()
      }
    }
  }

  /** Takes the selected sticker again (after a duplicate, the copy). */
  override fun refresh() {
    // Edit mode is cleared on the old layer first, so this panel never leaves two layers in edit
    // mode at once.
    stickerSettings?.isInEditMode = false
    stickerSettings = (layerListSettings.selected as? ImageStickerLayerSettings)?.also { it.isInEditMode = true }
  }

  override fun createShowAnimator(panelView: View): Animator = StickerToolPanel.slide(panelView, true)

  override fun createExitAnimator(panelView: View): Animator = StickerToolPanel.slide(panelView, false)

  override fun onDetached() {
    // The reference is dropped after edit mode is cleared, so a later attach cannot touch a layer
    // from an earlier session.
    stickerSettings?.isInEditMode = false
    stickerSettings = null
  }
}
