/*
 * Drives edits on the selected text layer from a main option list and an optional quick option
 * list. onAttached connects both lists to ItemAdapters that use the same click listener type,
 * which maps each item's integer value to an action: undo, redo, end state, invert toggle, commit
 * or opening another tool. The main-list option with value 6 mirrors the layer's textColor through
 * updateSliderValue, which runs on attach and on refresh. The public update methods change
 * visibility and enabled flags on quick items, and the methods that loop over the quick list first
 * check that it has been initialized.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.SliderOption
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.HidePanelAnimatorListener

import uiresources.UiIds
import itemresources.LayoutIds
import textdesignres.ViewIds

open class ObviLixOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private var mainListView: HorizontalListView? = null
  /**
   * The layout may lack a quick list view; then quickOptionList is never assigned, which is why
   * later loops check isInitialized.
   */
  private var quickListView: HorizontalListView? = null
  private var adapter: ItemAdapter? = null
  private lateinit var optionList: DataSourceArrayList<IntegerItem>
  private var quickOptionAdapter: ItemAdapter? = null
  private var sliderOption: SliderOption? = null
  /**
   * Copy of the selected layer taken in onAttached and refresh; the slider and the invert toggle
   * read this copy.
   */
  private var obviLixSettings: ObviLixLayerSettings? = null
  private val layerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfig = stateHandler[UiConfigObviLix::class.java]
  private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
  private lateinit var quickOptionList: ArrayList<IntegerItem>

  private val currentTextSettings: ObviLixLayerSettings?
    get() = layerListSettings.selected as? ObviLixLayerSettings

  companion object {
    private val LAYOUT = LayoutIds.obviLixPanel
  }

  /**
   * Compares exact classes, so local state is saved only when the open panel is of this very
   * class, not a subclass or parent.
   */
  fun onMenuStateChanged(menuState: UiStateMenu) {
    if (menuState.currentPanel.javaClass == javaClass) {
      saveLocalState()
    }
  }

  /**
   * Fades out and slides down by the main list height over 300 ms, using the panel height when
   * that list is missing.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, mainListView?.height?.toFloat() ?: panelView.height.toFloat())
      )
      addListener(HidePanelAnimatorListener(panelView))
      duration = 300
    }
  }

  /**
   * Open so a subclass can supply its own quick items; by default it returns the list from the UI
   * config.
   */
  protected open fun createQuickOptionList(): ArrayList<IntegerItem> {
    return uiConfig.quickOptionList
  }

  /**
   * Animates whichever of the two lists exist; with neither, the set has only its duration.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      val mainListView = mainListView
      val quickListView = quickListView
      when {
        mainListView != null && quickListView != null -> {
          playTogether(
            ObjectAnimator.ofFloat(mainListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(mainListView, "translationY", mainListView.height.toFloat(), 0f),
            ObjectAnimator.ofFloat(quickListView, "translationY", quickListView.height.toFloat(), 0f)
          )
          addListener(HidePanelAnimatorListener(mainListView, quickListView))
        }
        mainListView != null -> {
          playTogether(
            ObjectAnimator.ofFloat(mainListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(mainListView, "translationY", mainListView.height.toFloat(), 0f)
          )
          addListener(HidePanelAnimatorListener(mainListView))
        }
        quickListView != null -> {
          playTogether(
            ObjectAnimator.ofFloat(quickListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickListView, "translationY", quickListView.height.toFloat(), 0f)
          )
          addListener(HidePanelAnimatorListener(quickListView))
        }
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

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // optionList must be set here before updateSliderValue and the slider search below can rely on
    // it.
    optionList = uiConfig.optionList

    mainListView = panelView.findViewById(UiIds.optionList)
    quickListView = panelView.findViewById(ViewIds.quickOptionList)
    adapter = ItemAdapter().apply {
      setData(optionList)
      setOnItemClickListener(ObviLixOptionItemClickListener())
    }

    obviLixSettings = currentTextSettings
    updateSliderValue()

    // The quick list, its adapter and the initial invert state are set up only when the view
    // exists.
    quickListView?.run {
      quickOptionList = createQuickOptionList()
      quickOptionAdapter = ItemAdapter().apply {
        setData(quickOptionList)
        setOnItemClickListener(ObviLixOptionItemClickListener())
      }
      this.adapter = quickOptionAdapter
      for (option in quickOptionList) {
        if (option is ObviLixInvertOption) {
          // Without a stored layer the toggle starts as not inverted.
          option.isInverted = obviLixSettings?.isInverted ?: false
        }
      }
    }

    mainListView?.adapter = adapter
    // The option with id 6 is the one whose value follows the text design settings.
    for (option in optionList) {
      if (option.value == 6) {
        sliderOption = option as? SliderOption
      }
    }
  }

  override fun onDetached() {}

  /**
   * Edit mode is cleared on the selected layer whether the panel is applied or cancelled; the
   * return value comes from super.
   */
  override fun onBeforeDetach(panelView: View, isApply: Boolean): Int {
    currentTextSettings?.let {
      it.isInEditMode = false
    }

    return super.onBeforeDetach(panelView, isApply)
  }

  /**
   * Flips the flag on the stored layer and then mirrors it to the item; with no stored layer the
   * item shows false and the layer is unchanged.
   */
  fun toggleInvertOption(optionItem: ObviLixInvertOption) {
    obviLixSettings?.run {
      isInverted = !isInverted
    }

    optionItem.isInverted = obviLixSettings?.isInverted ?: false
    quickOptionAdapter?.updateItem(optionItem)
  }

  /**
   * Saving local state before switching tools records current edits in history; openObviLixMenu
   * and openMenu skip this step.
   */
  protected open fun openColorMenu() {
    saveLocalState()
    uiStateMenu.openToolById("imgly_tool_text_design_color")
  }

  protected open fun openDurationMenu() {
    saveLocalState()
    uiStateMenu.openToolById("imgly_tool_sprite_duration")
  }

  fun openObviLixMenu() {
    uiStateMenu.openToolById("imgly_tool_text_design")
  }

  protected open fun openLayoutMenu() {
    saveLocalState()
    uiStateMenu.openToolById("imgly_tool_text_design_layout")
  }

  fun onApplyClick() {
    commitObviLix()
  }

  override fun refresh() {
    currentTextSettings?.let {
      obviLixSettings = it
      updateSliderValue()
    }
  }

  fun updateSliderValue() {
    val settings = this.obviLixSettings ?: return
    val sliderOption = this.sliderOption ?: return
    // The slider shows the layer's textColor; updateItem redraws only that item.
    sliderOption.value = settings.textColor
    adapter?.updateItem(sliderOption)
  }

  inner class ObviLixOptionItemClickListener : ItemAdapter.OnItemClickListener<IntegerItem> {
    override fun onItemClick(item: IntegerItem?) {
      // Dispatches on the option id of the clicked item.
      when (item?.value) {
        // A null item or a value without a branch does nothing.
        2 -> applyEndState()
        // Assumes the item with value 0 is a ObviLixInvertOption. Any other type throws a
        // ClassCastException here.
        0 -> toggleInvertOption(item as ObviLixInvertOption)
        3 -> undoLocalState()
        4 -> redoLocalState()
        1 -> onApplyClick()
        5 -> openObviLixMenu()
        8 -> openDurationMenu()
        6 -> openColorMenu()
        7 -> openLayoutMenu()
      }
    }
  }

  /**
   * Writes the selected layer back into the layer list and saves local state; applyEndState does
   * the same but saves end state.
   */
  open fun commitObviLix() {
    val settings = currentTextSettings ?: return
    layerListSettings.updateLayer(settings)
    saveLocalState()
  }

  fun updateVisibility(menuState: UiStateMenu) {
    // Identity check against this instance; INVISIBLE hides the list but keeps its layout space.
    quickListView?.visibility = if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE
  }

  fun applyEndState() {
    val settings = currentTextSettings ?: return
    layerListSettings.updateLayer(settings)
    saveEndState()
  }

  fun finishMenu() {
    // Does nothing when detached; otherwise saves end state, then opens the text design tool.
    if (isAttached()) {
      saveEndState()
      openMenu()
    }
  }

  /**
   * Example: canUndo(1) true and canRedo(1) false enable undo (3) and disable redo (4); every
   * ImageToggleItem is redrawn, changed or not.
   */
  fun updateHistoryState(historyState: HistoryState) {
    if (!::quickOptionList.isInitialized) return
    for (option in quickOptionList) {
      if (option is ImageToggleItem) {
        // 4 is the redo option, 3 the undo option.
        if (option.value == 4 || option.value == 3) {
          option.setEnabled(option.value == 4 && historyState.canRedo(1) ||
              option.value == 3 && historyState.canUndo(1))
        }
        quickOptionAdapter?.updateItem(option)
      }
    }
  }

  fun updateSwitchOptions() {
    if (!::quickOptionList.isInitialized) return
    for (option in quickOptionList) {
      if (option is ImageToggleItem) {
        // The apply toggle (value 1) is enabled only while the selected layer is not locked.
        if (option.value == 1) {
          val textSettings = layerListSettings
          option.setEnabled(!textSettings.isLayerLocked(textSettings.selected))
        }
        quickOptionAdapter?.updateItem(option)
      }
    }
  }

  protected fun openMenu() {
    uiStateMenu.openToolById("imgly_tool_text_design")
  }
}
