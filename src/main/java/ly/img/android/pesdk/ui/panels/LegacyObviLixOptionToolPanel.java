/*
 * Drives the option bar shown while a text-design layer is selected. It has a horizontal list of
 * design layouts and a row of quick-option items, both taken from UiConfigObviLix. onAttached
 * wires both adapters, reads the selected layer from LayerListSettings and marks its current
 * design; refresh repeats this when a text-design layer becomes selected. Design clicks replace
 * the layer's layout and reseed it. Option clicks dispatch by integer value to invert, bring to
 * front, remove, undo, redo or reopen the text tool. updateQuickOptions and updateHistoryState
 * only change enabled flags on ImageToggleItem entries and redraw them, and they do nothing until
 * onAttached has built the option list.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.itemlist.IdentifiedItemList;
import app.obvilix.TextLayoutConfig;
import itemresources.LayoutIds;
import textdesignres.ViewIds;
import uiresources.UiIds;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption;
import ly.img.android.pesdk.ui.panels.item.ObviLixLayoutItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

public class LegacyObviLixOptionToolPanel extends AbstractToolPanel {

  private static final int layoutResId = LayoutIds.ui_text_design_legacy_option;
  private HorizontalListView optionList;
  private HorizontalListView fontList;

  /**
   * Field initializers run after the super constructor returns, which is why getStateHandler() can
   * already be called here.
   */
  private LayerListSettings layerSettings = getStateHandler().getStateModel(LayerListSettings.class);
  private ArrayList<IntegerItem> quickOptions;
  private ItemAdapter quickOptionAdapter;
  private ItemAdapter fontAdapter;
  private IdentifiedItemList<ObviLixLayoutItem> fontDataSource;
  private AssetConfig assetConfig;
  /**
   * Cached text-design layer, assigned only when the selection is a ObviLixLayerSettings;
   * otherwise it keeps its previous value.
   */
  private ObviLixLayerSettings textSettings;
  private UiConfigObviLix designConfig;
  private UiStateObviLix obviLixState;

  @Keep
  public LegacyObviLixOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    this.designConfig = getStateHandler().getStateModel(UiConfigObviLix.class);
    this.assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    this.obviLixState = getStateHandler().getStateModel(UiStateObviLix.class);
  }

  /**
   * Only ImageToggleItem entries are touched, and every one of them is invalidated so the row
   * redraws, even when its enabled flag did not change.
   */
  protected void updateQuickOptions() {
    if (quickOptions != null) {
      for (IntegerItem item : quickOptions) {
        if (item instanceof ImageToggleItem) {
          ImageToggleItem toggle = (ImageToggleItem) item;

          // Value 1 is the bring-to-front option (see OptionItemClickListener), so it is disabled
          // while the selected layer is already the top layer.
          if (toggle.getValue() == 1) {
            toggle.setEnabled(!layerSettings.isTopLayer(layerSettings.getSelected()));
          }
          quickOptionAdapter.updateItem(toggle);
        }
      }
    }
  }

  protected void hideMenu() {
    getMenuState().closeToolById("imgly_tool_text_design");
  }

  void onMenuStateChanged(UiStateMenu uiStateMenu) {
    // A local history step is saved only when the menu's current tool uses this panel class; menu
    // changes for other tools are ignored.
    if (uiStateMenu.getCurrentPanel().getClass() == this.getClass()) {
      super.saveLocalState();
    }
  }

  /**
   * This method toggles the invert flag on the current selected layer.
   *
   * @param clickedItem the "Invert text" item
   */
  public void toggleOption(ObviLixInvertOption clickedItem) {
    textSettings.setInverted(!textSettings.isInverted());
    // The item copies the flag read back from the layer after the write, rather than flipping its
    // own state, so it shows whatever the layer now reports.
    clickedItem.setInverted(textSettings.isInverted());
    quickOptionAdapter.updateItem(clickedItem);
  }

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View rootView) {
    // Fades the whole panel out while sliding it down by the design list's height, over 300 ms.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f),
        ObjectAnimator.ofFloat(rootView, "translationY", 0, fontList.getHeight())
    );
    set.addListener(new HidePanelAnimatorListener(rootView));
    set.setDuration(300);

    return set;
  }

  protected ArrayList<IntegerItem> createQuickOptionList() {
    // Overridable source of the option row; the returned list becomes the adapter data and is
    // iterated by the update methods.
    return designConfig.getQuickOptionList();
  }

  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View rootView) {
    // Only the two lists fade in and slide up, each starting from its own height; the root view
    // itself is not animated here.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(fontList, "alpha", 0.0f, 1.0f),
        ObjectAnimator.ofFloat(optionList, "alpha", 0.0f, 1.0f),
        ObjectAnimator.ofFloat(fontList, "translationY", fontList.getHeight(), 0),
        ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0)
    );
    set.addListener(new HidePanelAnimatorListener(fontList, optionList));
    set.setDuration(300);

    return set;
  }


  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings is tracked for this panel's undo and redo.
    return new Class[]{LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }


  @Override
  protected void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);
    fontDataSource = designConfig.getObviLixList();
    fontList = rootView.findViewById(UiIds.input_bar_list);
    optionList = rootView.findViewById(ViewIds.option_list);

    fontAdapter = new ItemAdapter();
    fontAdapter.setData(fontDataSource);
    fontAdapter.setOnItemClickListener(new FontItemClickListener());

    // The layer must be resolved before setSelection, which looks up, marks and scrolls to that
    // layer's design.
    if (layerSettings.getSelected() instanceof ObviLixLayerSettings) {
      textSettings = (ObviLixLayerSettings) layerSettings.getSelected();
    }

    setSelection();

    // The option row may be missing from the layout; then quickOptions stays null and the update
    // methods skip their work.
    if (optionList != null) {
      quickOptions = createQuickOptionList();
      quickOptionAdapter = new ItemAdapter();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new OptionItemClickListener());
      optionList.setAdapter(quickOptionAdapter);
      // Invert items start from the layer's current flag so the option matches the layer when the
      // panel opens.
      for (IntegerItem item : quickOptions) {
        if (item instanceof ObviLixInvertOption) {
          ObviLixInvertOption invertItem = (ObviLixInvertOption) item;
          invertItem.setInverted(textSettings.isInverted());
        }
      }
    }

    if (fontList != null) {
      fontList.setAdapter(fontAdapter);
    }
  }

  @Override
  protected void onDetached() {
    // Ignore
  }

  @Override
  protected int onBeforeDetach(@NonNull View rootView, boolean immediately) {
    // Leaves edit mode on whichever text-design layer is selected at detach time, then returns the
    // base class's detach delay.
    AbsLayerSettings settings = getTextSettings();
    if (settings != null) {
      settings.setInEditMode(false);
    }
    return super.onBeforeDetach(rootView, immediately);
  }

  @Override
  public void refresh() {
    // Selections that are not text-design layers are ignored, leaving the cached layer and list
    // selection as they were.
    if (layerSettings.getSelected() instanceof ObviLixLayerSettings) {
      textSettings = (ObviLixLayerSettings) layerSettings.getSelected();
      setSelection();
    }
  }

  /**
   * Opens the text design tool.
   */
  public void showMenu() {
    getMenuState().openToolById("imgly_tool_text_design");
  }

  protected void setSelection() {
    if (textSettings != null) {
      // The design list is keyed by id without version, so the layer's design id is stripped
      // before the lookup.
      String id = textSettings.getTextLayoutConfig().getIdWithoutVersion();
      ObviLixLayoutItem designItem = fontDataSource.getById(id);
      fontAdapter.setSelection(designItem);
      fontList.scrollToItem(designItem);
    }
  }

  /**
   * Option value 1: moves the selected text-design layer to the front and records a local history
   * step; with no such selection nothing happens.
   */
  public void commitSettings() {
    ObviLixLayerSettings settings = getTextSettings();
    if (settings != null) {
      layerSettings.bringToFront(settings);
      super.saveLocalState();
    }
  }

  public void updateVisibility(UiStateMenu uiStateMenu) {
    if (optionList != null) {
      // INVISIBLE rather than GONE, so the row keeps its layout space while another panel is
      // current.
      optionList.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Option value 2: removes the selected text-design layer and saves an end-state history step.
   */
  public void finishEditing() {
    ObviLixLayerSettings settings = getTextSettings();
    if (settings != null) {
      layerSettings.removeLayer(settings);
      saveEndState();
    }
  }

  /**
   * Reads the live selection each call instead of the cached textSettings, and returns null when
   * nothing or a non-text-design layer is selected.
   */
  public ObviLixLayerSettings getTextSettings() {
    AbsLayerSettings layerSettings = this.layerSettings.getSelected();
    return layerSettings instanceof ObviLixLayerSettings ? (ObviLixLayerSettings) layerSettings : null;
  }

  /**
   * This method returns the related {@link UiStateMenu}.
   *
   * @return the related {@link UiStateMenu}
   */
  protected UiStateMenu getMenuState() {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  protected void onToolClosing() {
    // Only while attached: the end state is saved before the text design tool is closed.
    if (isAttached()) {
      saveEndState();
      hideMenu();
    }
  }

  /**
   * Dispatch by item value: 0 invert, 1 bring to front, 2 remove, 3 undo, 4 redo, 5 reopen the
   * text design tool; other values are ignored. Value 0 is cast to ObviLixInvertOption, so the
   * item carrying that value must be of that type.
   */
  public class OptionItemClickListener implements ItemAdapter.OnItemClickListener<IntegerItem> {
    @Override
    public void onItemClick(IntegerItem clickedItem) {
      switch (clickedItem.getValue()) {
        case 0:
          LegacyObviLixOptionToolPanel.this.toggleOption((ObviLixInvertOption) clickedItem);
          break;
        case 1:
          commitSettings();
          break;
        case 2:
          finishEditing();
          break;
        case 3:
          undoLocalState();
          break;
        case 4:
          redoLocalState();
          break;
        case 5:
          showMenu();
          break;
      }
    }
  }

  protected void updateHistoryState(HistoryState state) {
    if (quickOptions != null) {
      for (IntegerItem item : quickOptions) {
        if (item instanceof ImageToggleItem) {
          ImageToggleItem toggle = (ImageToggleItem) item;

          // 4 is the redo item, 3 the undo item
          if (toggle.getValue() == 4 || toggle.getValue() == 3) {
            // Undo (3) is enabled only when the history state reports an undo step, and redo (4)
            // only when it reports a redo step; other toggles keep their flags.
            toggle.setEnabled((toggle.getValue() == 4 && state.canRedo(1)) || (toggle.getValue() == 3 && state.canUndo(1)));
          }
          quickOptionAdapter.updateItem(toggle);
        }
      }
    }
  }

  /**
   * Resolves the clicked item to a TextLayoutConfig from the asset config. If no text-design layer
   * is selected or no config matches, the click does nothing. Otherwise the id is remembered in
   * UiStateObviLix for new layers and applied to the layer. The layer then gets a new seed from
   * System.nanoTime(), so clicking the same design again still changes the seed, and a local
   * history step is saved.
   */
  public class FontItemClickListener implements ItemAdapter.OnItemClickListener<ObviLixLayoutItem> {
    @Override
    public void onItemClick(ObviLixLayoutItem clickedItem) {
      ObviLixLayerSettings settings = getTextSettings();
      TextLayoutConfig textLayoutConfig = clickedItem.findConfig(assetConfig.getConfigList(TextLayoutConfig.class));
      if (settings != null && textLayoutConfig != null) {
        obviLixState.setSelectedConfigId(textLayoutConfig.getId());
        settings.setTextLayoutConfig(textLayoutConfig);
        settings.setSeed(System.nanoTime());
        saveLocalState();
      }
    }
  }

}
