/*
 * Shows a horizontal list of layout items from the UI config and, on a tap, applies the matching
 * TextLayoutConfig to the selected text layer. onAttached reads the item list, connects an
 * ItemAdapter and click listener to the list view, and highlights the item that matches the
 * layer's current layout through setSelection. refresh repeats that highlight when the selection
 * changes. A click looks the item up in the asset config, stores the config id in the UI state,
 * sets the config and a new seed on the layer, and saves local state.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import app.itemlist.IdentifiedItemList
import app.obvilix.TextLayoutConfig

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ObviLixLayoutItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.HidePanelAnimatorListener

import uiresources.UiIds
import itemresources.LayoutIds

open class ObviLixLayoutToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(
  stateHandler
) {
  private var listView: HorizontalListView? = null
  private var adapter: ItemAdapter? = null
  private lateinit var obviLixList: IdentifiedItemList<ObviLixLayoutItem>
  /**
   * Copy of the last selected layer, taken in onAttached and refresh; setSelection reads this copy
   * rather than the live selection.
   */
  private var layerSettings: ObviLixLayerSettings? = null
  private val uiState = stateHandler[UiStateObviLix::class]
  private val layerListSettings = stateHandler[LayerListSettings::class]
  private val uiConfig = stateHandler[UiConfigObviLix::class]
  private val assetConfig = stateHandler[AssetConfig::class]

  /**
   * Null when nothing is selected or the selected layer is of another type, so callers return
   * early.
   */
  private val currentTextSettings: ObviLixLayerSettings?
    get() = layerListSettings.selected as? ObviLixLayerSettings

  companion object {
    private val LAYOUT = LayoutIds.obviLixPanel
  }

  /**
   * Fades the panel out and slides it down by the list height over 300 ms, using the panel height
   * when the list view has not been found.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, listView?.height?.toFloat() ?: panelView.height.toFloat())
      )
      addListener(HidePanelAnimatorListener(panelView))
      duration = 300
    }
  }

  /**
   * Animates only the list view, moving it from its own height back to 0; with no list view the
   * set plays nothing.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val listView = listView
    return AnimatorSet().apply {
      if (listView != null) {
        playTogether(
          ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(listView, "translationY", listView.height.toFloat(), 0f)
        )
        addListener(HidePanelAnimatorListener(listView))
      }
      duration = 300
    }
  }

  override fun getHistorySettings(): Array<Class<LayerListSettings>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  /**
   * obviLixList must be assigned before setSelection runs, because setSelection reads that
   * lateinit field.
   */
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    obviLixList = uiConfig.obviLixList
    listView = panelView.findViewById(UiIds.optionList)
    adapter = ItemAdapter().apply {
      setData(obviLixList)
      setOnItemClickListener(ObviLixLayoutItemClickListener())
    }

    // If the selection is not a layer of this type, the previous layerSettings is kept.
    currentTextSettings?.let { this.layerSettings = it }
      setSelection()

    listView?.adapter = adapter
  }

  override fun onDetached() {}

  override fun refresh() {
    currentTextSettings?.let {
      this.layerSettings = it
      setSelection()
    }
  }

  inner class ObviLixLayoutItemClickListener : ItemAdapter.OnItemClickListener<ObviLixLayoutItem> {
    override fun onItemClick(item: ObviLixLayoutItem?) {
      // Nothing happens without a selected layer, a non-null item and a matching config in the
      // asset list.
      val settings = currentTextSettings ?: return
      item?.findConfig(assetConfig.getConfigList(TextLayoutConfig::class.java))?.let {
        uiState.selectedConfigId = it.getId()
        settings.textLayoutConfig = it
        // Because the seed comes from nanoTime, tapping the same layout again still gives the
        // layer a new seed.
        settings.seed = System.nanoTime()
        saveLocalState()
      }
    }
  }

    protected fun setSelection() {
        val settings = layerSettings
        // obviLixList is lateinit, so calling this before onAttached throws.
        val obviLixList = obviLixList
        if (settings == null) return
        val asset = settings.textLayoutConfig
        // Matches by id without version, and returns quietly when the layer has no layout or the
        // list lacks that id.
        val item = obviLixList.findById(asset?.idWithoutVersion ?: return) ?: return


        adapter?.setSelection(item)
        listView?.select(item)
        saveLocalState()
    }

}
