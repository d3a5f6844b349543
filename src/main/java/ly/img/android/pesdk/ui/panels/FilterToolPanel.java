/*
 * The filter tool: a list of filters, some of them in folders, and an intensity slider. Choosing
 * a filter sets it as FilterSettings' filter; the slider, shown for any filter but "none", sets
 * its intensity. A folder opens (or closes) its filters right after it in the list.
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

import adjustment.AdjustmentId;
import filter.FilterConfig;
import itemresources.LayoutIds;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FolderItem2;
import ly.img.android.pesdk.ui.panels.item.KeyedItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import uiresources.UiIds;

/**
 * The panel is its own item-click and slider listener, so the adapter and the slider set up in
 * onAttached both call back into this instance.
 */
public class FilterToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<KeyedItem>, SeekSlider.OnSeekBarChangeListener {

  private static final int layoutResource = LayoutIds.filterToolPanel;

  private FilterSettings filterSettings;
  private AssetConfig assetConfig;
  private UiConfigFilter uiConfig;

  private HorizontalListView optionList;
  private SeekSlider seekSlider;
  private ItemAdapter adapter;

  @Keep
  public FilterToolPanel(@NonNull StateHandler stateHandler) {
    // The settings and configs are looked up once here, while the list and slider views only exist
    // between onAttached and detach.
    super(stateHandler);
    filterSettings = stateHandler.getStateModel(FilterSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigFilter.class);
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f)
    );
    animatorSet.addListener(new HidePanelAnimatorListener(view));
    // The show animation takes zero time when UiStateMenu's tool id is "imgly_tool_filter", and
    // ANIMATION_DURATION otherwise. The exit animation below always uses the full duration.
    animatorSet.setDuration("imgly_tool_filter".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId()) ? 0 : ANIMATION_DURATION);
    return animatorSet;
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight())
    );
    animatorSet.addListener(new HidePanelAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Names FilterSettings as the one settings class for this panel's history. Both the filter
    // choice and the intensity are written there.
    return new Class[]{FilterSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    seekSlider = (SeekSlider) view.findViewById(AdjustmentId.seek_slider);
    // The range and steps are set before the stored intensity, and this panel becomes the listener
    // only afterwards. So the initial setValue cannot reach onSeekChanged and write the intensity
    // back.
    seekSlider.setRange(0f, 1f);
    seekSlider.setSteps(255);
    seekSlider.setValue(filterSettings.getIntensity());
    seekSlider.setOnSeekBarChangeListener(this);
    // Hidden at once if the current filter is neutral, so the slider never shows for "none" even
    // briefly.
    updateSliderVisibility();

    optionList = (HorizontalListView) view.findViewById(UiIds.optionList);
    adapter = new ItemAdapter();
    // The adapter is new on each attach, while the folders' opened flags live in the filter list
    // config and carry over.
    adapter.setOnItemClickListener(this);
    // The folder that holds the current filter starts open.
    KeyedItem selected = uiConfig.getFilterList().findById(filterSettings.getFilterGlue().getId(), true);
    for (KeyedItem item : uiConfig.getFilterList()) {
      // When the current filter is found, each folder opens only if it holds that filter, so every
      // other folder closes. When it is not found, all folders keep their last opened state.
      if (item instanceof FolderItem2 && selected != null) {
        ((FolderItem2<?>) item).setOpened(((FolderItem2<?>) item).containsItem(selected));
      }
    }
    // The flat list is built after the opened flags are set, so an open folder's filters, the
    // current one among them, are in the data when it is selected.
    updateListItems();
    adapter.setSelection(selected);
    optionList.setAdapter(adapter);
  }

  @Override
  protected void onDetached() {
    // Removing the listener stops the detached slider from writing intensity into FilterSettings.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  /**
   * Shows the items of the filter list, each open folder followed by its filters.
   */
  protected void updateListItems() {
    // The list is rebuilt from scratch on each call. For [A, folder F{f1, f2}, B], a closed F
    // gives [A, F, B] and an open F gives [A, F, f1, f2, B].
    ArrayList<KeyedItem> items = new ArrayList<>();
    for (KeyedItem item : uiConfig.getFilterList()) {
      items.add(item);
      if (item instanceof FolderItem2 && ((FolderItem2<?>) item).isOpened()) {
        items.addAll(((FolderItem2<?>) item).getItems());
      }
    }
    adapter.setData(items);
  }

  protected void updateSliderVisibility() {
    // INVISIBLE keeps the slider's space in the layout, so the list does not shift when a neutral
    // filter hides it.
    seekSlider.setVisibility(filterSettings.getFilterGlue().isNeutral() ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void onItemClick(KeyedItem item) {
    // A folder click only toggles and rebuilds the list. The early return keeps folders from being
    // treated as filters and leaves the current filter and selection as they were.
    if (item instanceof FolderItem2) {
      FolderItem2<?> folder = (FolderItem2<?>) item;
      folder.setOpened(!folder.isOpened());
      updateListItems();
      return;
    }
    FilterConfig filter = item.getConfig(assetConfig.getConfigList(FilterConfig.class));
    // An item whose config is not among the FilterConfig configs leaves the filter and slider
    // unchanged.
    if (filter != null) {
      filterSettings.setFilterGlue(filter);
      // Visibility is rechecked after every filter change, since switching to or from the neutral
      // filter hides or shows the slider.
      updateSliderVisibility();
    }
  }

  @Override
  public void onSeekChanged(SeekSlider seekSlider, float value) {
    // Each slider move writes straight into FilterSettings, not only on release.
    filterSettings.setIntensity(value);
  }

  /**
   * Nothing more happens on release, since onSeekChanged has already written each value.
   */
  @Override
  public void onSeekStopped(SeekSlider seekSlider, float value) {
  }
}
