/*
 * Drives the options panel for the selected text layer. On attach it reads the layer's sticker
 * config into local alignment and color values, writes them into option items from UiConfigText,
 * and binds two horizontal lists whose clicks all go to onItemClick. onItemClick dispatches on
 * each item's integer value to open other tools, change alignment, flip, rotate, copy or delete
 * the layer, or step through history. Most actions call saveLocalState. Updates from elsewhere
 * reach the lists through updateOptionValues, updateQuickOptionStates and updateUndoRedoStates.
 * Every lateinit field is set only in onAttached, so those methods need the panel to be attached
 * first.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.ActionOptionItem
import ly.img.android.pesdk.ui.panels.item.AlignmentOptionItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.SliderOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import ly.img.android.R
import uiresources.UiIds

public open class TextOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemAdapter.OnItemClickListener<IntegerItem> {

  override fun getLayoutResource(): Int {
    return TextOptionToolPanel.layoutResource
  }

  companion object {
    private val layoutResource: Int = R.layout.imgly_panel_tool_text_options
  }

  /**
   * The layer being edited is captured on attach and refresh and cleared on detach. Every action
   * reads it with safe calls, so with no text layer held they leave the layer unchanged.
   */
  private var textLayerSettings: TextLayerSettings? = null
  private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
  private val uiConfigText: UiConfigText = stateHandler.getSettings(UiConfigText::class.java)
  private val uiStateText: UiStateText = stateHandler.getStateModel(UiStateText::class.java)
  /**
   * alignment, fontSize and letterSpacing mirror the layer's align, text color and background
   * color so the option items can show them. init seeds them from defaults until onAttached reads
   * the layer.
   */
  private var alignment: Paint.Align
  private var fontSize: Int
  private var letterSpacing: Int

  private var alignmentOption: AlignmentOptionItem? = null
  private var sizeOption: SliderOptionItem? = null
  private var spacingOption: SliderOptionItem? = null

  private lateinit var quickOptionList: ArrayList<IntegerItem>

  private lateinit var optionsListView: HorizontalListView
  private lateinit var quickOptionListView: HorizontalListView

  private lateinit var listAdapter: ItemAdapter
  private lateinit var quickListAdapter: ItemAdapter

  init {
    alignment = Paint.Align.LEFT
    fontSize = uiConfigText.getDefaultTextColor()
    letterSpacing = uiConfigText.getDefaultBackgroundColor()
  }

  /**
   * History snapshots taken by this panel cover only the layer list settings.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    textLayerSettings = currentTextLayerSettings
    val stickerConfig = textLayerSettings?.stickerConfig
    // With no selected text layer, each value falls back to LEFT alignment or to the UiConfigText
    // default colors.
    alignment = stickerConfig?.getAlign() ?: Paint.Align.LEFT
    fontSize = stickerConfig?.getTextColor() ?: uiConfigText.getDefaultTextColor()
    letterSpacing = stickerConfig?.backgroundColor ?: uiConfigText.getDefaultBackgroundColor()

    val options = this.prepareOptionList()
    // Keeps handles to the items with values 3, 4 and 5 so later updates can rewrite them in
    // place. An item that fails the safe cast leaves its handle null, and updateOptionValues then
    // never refreshes it.
    for (option in options) {
      when (option) {
        is ActionOptionItem -> {
          when (option.value) {
            3 -> {
              sizeOption = option as? SliderOptionItem
            }
            4 -> {
              spacingOption = option as? SliderOptionItem
            }
            5 -> {
              alignmentOption = option as? AlignmentOptionItem
            }
          }
        }
      }
    }

    listAdapter = ItemAdapter()
    listAdapter.setData(options)
    listAdapter.setOnItemClickListener(this)

    // Both adapters use this panel as their click listener, so taps in either list arrive at
    // onItemClick.
    optionsListView = panelView.findViewById(UiIds.optionList)
    optionsListView.setAdapter(listAdapter)

    quickOptionListView = panelView.findViewById(R.id.quickOptionList)


    quickListAdapter = ItemAdapter()
    quickOptionList = createQuickOptionList()
    quickListAdapter.setData(quickOptionList)
    quickListAdapter.setOnItemClickListener(this)
    quickOptionListView.setAdapter(quickListAdapter)
  }

  override fun onBeforeDetach(panelView: View, animated: Boolean) : Int {
    // Clears the layer's editing flag before the base class runs its detach logic.
    textLayerSettings?.isEditing = false
    return super.onBeforeDetach(panelView, animated)

  }

  override fun onDetached() {
    textLayerSettings = null
  }

  // Option ids 3, 4 and 5 are the foreground color, background color and alignment items.
  protected open fun prepareOptionList(): ArrayList<IntegerItem> {
    // Mutates and returns the list object from UiConfigText, seeding each matched item with the
    // values captured in onAttached.
    return uiConfigText.getOptionList().apply {
      for (option in this) {
        when (option.value) {
          3 -> {
            (option as? SliderOptionItem)?.setValue(fontSize)
          }
          4 -> {
            (option as? SliderOptionItem)?.setValue(letterSpacing)
          }
          5 -> {
            (option as? AlignmentOptionItem)?.setValue(alignment)
          }
        }
      }
    }
  }

  protected open fun createQuickOptionList(): ArrayList<IntegerItem> {
    return uiConfigText.getQuickOptionList()
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()

    // Both lists start transparent and shifted down by their own height, then rise into place and
    // fade in together over 300 ms. The heights are read when the animator is built.
    val optionAlphaAnimation = ObjectAnimator.ofFloat(optionsListView, "alpha", 0.0f, 1.0f)
    val quickOptionAlphaAnimation = ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0.0f, 1.0f)

    val optionTranslationAnimation = ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0.0f)
    val quickOptionTranslationAnimation = ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0.0f)

    animatorSet.playTogether(optionAlphaAnimation, quickOptionAlphaAnimation, optionTranslationAnimation, quickOptionTranslationAnimation)
    animatorSet.addListener(HidePanelAnimatorListener(optionsListView, quickOptionListView))
    animatorSet.duration = 300L
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()

    // Exit moves the whole panel rather than the lists, sliding it down by the option list's
    // height while it fades out.
    val optionAlphaAnimation = ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f)
    val optionTranslationAnimation = ObjectAnimator.ofFloat(panelView, "translationY", 0.0f, optionsListView.height.toFloat())

    animatorSet.playTogether(optionAlphaAnimation, optionTranslationAnimation)
    animatorSet.addListener(HidePanelAnimatorListener(panelView))
    animatorSet.duration = 300L
    return animatorSet
  }

  protected open val menuState: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

  /**
   * Saves local state before clearing the selection, then opens the text tool with no layer
   * selected.
   */
  protected open fun deselectAndOpenTextMenu() {
    saveLocalState()
    layerListSettings.selected = null
    this.menuState.openToolById("imgly_tool_text")
  }

  protected open fun openTextMenu() {
    this.menuState.openToolById("imgly_tool_text")
  }

  open fun onMenuStateChanged(menuState: UiStateMenu) {
    // Compares runtime classes, so a subclass panel matches only its own class, not
    // TextOptionToolPanel.
    if (menuState.currentPanel::class.java == this::class.java) {
      saveLocalState()
    }
  }

  protected open fun openBackgroundColorMenu() {
    this.menuState.openToolById("imgly_tool_text_background_color")
  }

  protected open fun openForegroundColorMenu() {
    saveLocalState()
    this.menuState.openToolById("imgly_tool_text_foreground_color")
  }

  protected open fun openDurationMenu() {
    saveLocalState()
    this.menuState.openToolById("imgly_tool_sprite_duration")
  }

  protected open fun openFontMenu() {
    saveLocalState()
    this.menuState.openToolById("imgly_tool_text_font")
  }

  /**
   * Null whenever the selection is empty or holds a layer of another type.
   */
  private val currentTextLayerSettings: TextLayerSettings?
    get() = layerListSettings.selected as? TextLayerSettings

  open fun applyAlignment(alignment: Paint.Align) {
    // resetConfig runs only after the new alignment is stored in the sticker config.
    textLayerSettings?.stickerConfig?.setAlign(alignment)
    textLayerSettings?.resetConfig()
  }

  open fun deleteLayer() {
    textLayerSettings?.also {
      layerListSettings.removeLayer(it)
      saveLocalState()
    }
  }

  /**
   * false calls flipHorizontal and true calls flipVertical. State is saved even when no layer is
   * held.
   */
  open fun setFlipped(flipped: Boolean) {
    textLayerSettings?.also {
      if (flipped) {
        it.flipVertical()
      } else {
        it.flipHorizontal()
      }
    }
    saveLocalState()
  }

  open fun copyLayer() {
    textLayerSettings?.also {
      layerListSettings.duplicateLayer(it)
      // Copying records an end state instead of a local state.
      saveEndState()
    }


  }

  open fun flipLayer() {
    textLayerSettings?.also {
      // Sets the layer's rotation to the negative of the image's effective rotation. For example,
      // an effective rotation of 90 gives the layer -90.
      it.setRotation(-stateHandler.getSettings(TransformSettings::class.java).effectiveRotation)
    }
    saveLocalState()
  }

  protected open fun toggleAlignment() {

    // Cycles LEFT to CENTER to RIGHT and back to LEFT. It then updates the alignment item, applies
    // the value to the layer and stores it in UiStateText. The list changes only when
    // alignmentOption is set.
    alignment = when (alignment) {
      Paint.Align.LEFT -> Paint.Align.CENTER
      Paint.Align.CENTER -> Paint.Align.RIGHT
      Paint.Align.RIGHT -> Paint.Align.LEFT
    }
    alignmentOption?.apply {
      setValue(alignment)
      listAdapter.updateItem(this)
    }
    applyAlignment(alignment)
    uiStateText.setAlignment(alignment)
  }

  open fun updateOptionValues() {
    // Reads from the sticker config rather than from the local fields, which this method leaves
    // unchanged.
    textLayerSettings?.stickerConfig?.also {
      sizeOption?.apply {
        setValue(it.getTextColor())
        listAdapter.updateItem(this)
      }
      spacingOption?.apply {
        setValue(it.backgroundColor)
        listAdapter.updateItem(this)
      }
      alignmentOption?.apply {
        setValue(it.getAlign())
        listAdapter.updateItem(this)
      }
    }
  }

  /**
   * Values 0 to 13 each map to one action; any other value is ignored.
   */
  override fun onItemClick(entity: IntegerItem) {
    when (entity.value) {
      0 -> deselectAndOpenTextMenu()
      1 -> openTextMenu()
      2 -> openFontMenu()
      3 -> openForegroundColorMenu()
      4 -> openBackgroundColorMenu()
      5 -> toggleAlignment()
      6 -> setFlipped(false)
      7 -> setFlipped(true)
      8 -> deleteLayer()
      9 -> copyLayer()
      10 -> flipLayer()
      11 -> undoLocalState()
      12 -> redoLocalState()
      13 -> openDurationMenu()
    }
  }


  open fun updateQuickOptionStates() {
    for (item in quickOptionList) {
      if (item is ImageToggleItem) {
        // Value 8 is the delete item, enabled only while the selected layer is not locked. Every
        // toggle item is pushed back to the adapter, whether it changed or not.
        if (item.value == 8) {
          item.setEnabled(!layerListSettings.isLayerLocked(layerListSettings.selected))
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  // Item 11 is undo, item 12 is redo.
  open fun updateUndoRedoStates(historyState: HistoryState) {
    for (item in quickOptionList) {
      if (item is ImageToggleItem) {
        if (item.value == 12 || item.value == 11) {
          // For example, with canUndo(1) true and canRedo(1) false, item 11 becomes enabled and
          // item 12 disabled.
          item.setEnabled(item.value == 12 && historyState.canRedo(1) ||
                  item.value == 11 && historyState.canUndo(1))
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  open fun finishEditing() {
    // Does nothing when detached; otherwise it records an end state and returns to the text tool.
    if (this.isAttached()) {
      // Save to history
      saveEndState()
      openTextMenu()
    }
  }

  open fun updateVisibility(menuState: UiStateMenu) {
    // Checks identity against this panel instance. INVISIBLE keeps the list's layout space.
    quickOptionListView.visibility = if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE
  }

  override fun refresh() {
    // Re-reads the selection before updating, so the items follow the currently selected text
    // layer.
    textLayerSettings = currentTextLayerSettings
    updateOptionValues()
  }
}
