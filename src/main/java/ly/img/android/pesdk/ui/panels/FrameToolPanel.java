/*
 * Runs the frame picker panel: it lists the configured frames, filtered against the crop aspect of
 * the transform settings, and writes a tapped frame into FrameSettings. onAttached captures the
 * aspect and builds the filtered adapter. updateTransformSettings refreshes the aspect and
 * reapplies the filter when the transform changes. The choice between keeping the current frame
 * scale and applying the new frame's default scale is fixed once per attach in hasSelectedFrame.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.itemlist.FilteredItemList;

import itemresources.LayoutIds;

import ly.img.android.pesdk.backend.model.config.CropAspect;
import ly.img.android.pesdk.backend.model.config.FrameConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import config.ConfigKey;

import uiresources.UiIds;

/**
 * Panel wrapper class to get a frame for the stage.
 */
public class FrameToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<FrameItem> {
  private static final int layoutId = LayoutIds.frameToolPanel;
  private HorizontalListView listView;
  private FrameSettings frameSettings;
  private AssetConfig assetConfig;
  private UiConfigFrame uiConfig;
  /**
   * Lookup used to resolve a FrameItem into its FrameConfig when testing availability.
   */
  private ConfigKey<FrameConfig> configLookup;
  /**
   * The crop aspect that frames are tested against with matchesLimit; it is refreshed on attach
   * and in updateTransformSettings.
   */
  private CropAspect frameSelection;
  /**
   * Set once in onAttached: true when a frame other than "imgly_frame_none" was active at that
   * time.
   */
  private boolean hasSelectedFrame = false;

  private FilteredItemList<FrameItem> items = new FilteredItemList<>();

  @Keep
  public FrameToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.getStateModel(FrameSettings.class);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    configLookup = assetConfig.getConfigList(FrameConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
  }

  /**
   * A frame counts here when its source is empty, it is unresolved, it matches the current aspect
   * limit or it has no limit. This predicate and isUnavailableFrame give the same result, and each
   * is passed to the list filter.
   */
  private boolean isUnavailable(FrameItem frameItem) {
    FrameConfig frameConfig = frameItem.getConfig(configLookup);
    return frameConfig.isEmptySource() || frameConfig.isUnresolved() || frameConfig.matchesLimit(frameSelection)
        || frameConfig.getHasNoLimit();
  }

  private boolean isUnavailableFrame(FrameItem frameItem) {
    FrameConfig frameConfig = frameItem.getConfig(configLookup);
    return frameConfig.isEmptySource() || frameConfig.isUnresolved() || frameConfig.matchesLimit(frameSelection)
        || frameConfig.getHasNoLimit();
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View leavingView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(leavingView, "alpha", 1, 0),
        ObjectAnimator.ofFloat(leavingView, "translationY", 0, listView != null ? listView.getHeight() : 0)
    );
    animatorSet.addListener(new HidePanelAnimatorListener(leavingView));
    animatorSet.setDuration(300L);
    return animatorSet;
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View enteringView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(enteringView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(enteringView, "translationY", listView != null ? listView.getHeight() : 0, 0)
    );
    animatorSet.addListener(new HidePanelAnimatorListener(enteringView));

    animatorSet.setDuration(300L);
    return animatorSet;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{FrameSettings.class, LayerListSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutId;
  }

  @Override
  protected void onAttached(Context context, @NonNull View leavingView) {
    super.onAttached(context, leavingView);

    listView = leavingView.findViewById(UiIds.optionList);

    // The aspect must be read before the filter is set, because the filter checks each frame
    // against frameSelection.
    frameSelection = getStateHandler().getStateModel(TransformSettings.class).getCurrentAspect();
    items.setSourceList(uiConfig.getFrameList());
    items.setFilter(this::isUnavailableFrame);
    ItemAdapter adapter = new ItemAdapter();
    adapter.setData(items);
    // Preselects the item whose id matches the active frame config.
    adapter.setSelection(items.findById(frameSettings.getFrameConfig().getId()));
    adapter.setOnItemClickListener(this);

    if (listView != null) {
      listView.setAdapter(adapter);
    }

    hasSelectedFrame =  !"imgly_frame_none".equals(frameSettings.getFrameConfig().getId());
  }

  @Override
  protected int onBeforeDetach(@NonNull View leavingView, boolean anyViewIsFocused) {
    return super.onBeforeDetach(leavingView, anyViewIsFocused);
  }

  @Override
  protected void onDetached() {
  }

  @Override
  public void onDetach() {
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      frameSettings.setInEditMode(false);
    }
  }

  /**
   * Setting the filter again makes the list check every frame against the new aspect.
   */
  protected void updateTransformSettings(TransformSettings settings) {
    this.frameSelection = settings.getCurrentAspect();
    items.setFilter(this::isUnavailable);
  }

  @Override
  public void onItemClick(FrameItem item) {
    FrameConfig config = item.getConfig(assetConfig.getConfigList(FrameConfig.class));
    frameSettings.setFrameConfig(config);
    // hasSelectedFrame does not change on a click, so each pick made during an attach that began
    // with no frame resets the scale to the config's own value. When a frame was already active,
    // the current scale is kept.
    if (!hasSelectedFrame) {
      frameSettings.setFrameScale(config.getScale());
    }
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

}
