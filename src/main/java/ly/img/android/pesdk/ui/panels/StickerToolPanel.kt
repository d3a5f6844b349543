/*
 * Shows the configured sticker assets. A click either swaps the source of the selected image
 * sticker or adds a new ImageStickerLayerSettings layer, and then opens the sticker option tool.
 * onAttached maps UiConfigSticker.stickerList to OptionItems. onItemClick maps a clicked item back
 * to its asset through the same list, matching by id. The companion's slide animation is also used
 * by StickerOptionToolPanel.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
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
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import uiresources.UiIds

/**
 * The sticker list ("imgly_tool_sticker_selection"). A click on a sticker puts it on the image as a
 * new selected [ImageStickerLayerSettings] layer (one history step) and opens its options; while
 * a sticker is selected the click replaces the selected sticker's source instead.
 */
open class StickerToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemAdapter.OnItemClickListener<OptionItem> {

  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val uiConfigSticker: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
  private lateinit var listView: HorizontalListView

  override fun getLayoutResource() = LayoutIds.stickerToolPanel

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    listView = panelView.findViewById(UiIds.optionList)
    listView.setAdapter(ItemAdapter().apply {
      // Each item's key has to equal its asset's id, because onItemClick finds the asset again by
      // comparing the two.
      setData(uiConfigSticker.stickerList.map { OptionItem.fromConfig(it) })
      setOnItemClickListener(this@StickerToolPanel)
    })
  }

  override fun onItemClick(item: OptionItem) {
    // If the list has no asset with the item's key, the click does nothing at all.
    val asset = uiConfigSticker.stickerList.firstOrNull { it.getId() == item.key } ?: return
    // A selected layer of any other type casts to null here, so the click adds a new sticker
    // instead of replacing anything.
    val selected = layerListSettings.selected as? ImageStickerLayerSettings
    if (selected != null) {
      selected.updateStickerSource(asset)
      saveEndState()
    } else {
      // This branch relies on addLayerWithHistory; only the replace branch calls saveEndState.
      layerListSettings.addLayerWithHistory(ImageStickerLayerSettings(asset))
    }
    // Runs in both branches, so the options panel opens on the new or the updated sticker.
    stateHandler.getStateModel(UiStateMenu::class.java).openToolById("imgly_tool_sticker_options")
  }

  override fun createShowAnimator(panelView: View): Animator = slide(panelView, true)

  override fun createExitAnimator(panelView: View): Animator = slide(panelView, false)

  override fun onDetached() = Unit

  companion object {
    /** The sticker panels fade and slide in from below, and out the same way. */
    internal fun slide(panelView: View, show: Boolean): Animator = AnimatorSet().apply {
      // Example for a panel 200 px high being shown: alpha goes from 0 to 1 and translationY from
      // 200 to 0, together, over 300 ms. Hiding runs the same values backwards. The height is read
      // when the animator is built, so a view with height 0 only fades.
      val alpha = if (show) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)
      val offset = if (show) floatArrayOf(panelView.height.toFloat(), 0f) else floatArrayOf(0f, panelView.height.toFloat())
      playTogether(
          ObjectAnimator.ofFloat(panelView, View.ALPHA, *alpha),
          ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, *offset)
      )
      addListener(HidePanelAnimatorListener(panelView))
      // This is a fixed 300 ms, not the ANIMATION_DURATION used by MainMenuToolPanel.
      duration = 300L
    }
  }
}
