/*
 * The focus tool: a list of focus modes. Choosing one writes it to FocusSettings; while the panel
 * is open the focus layer is in edit mode, so its handles show and take touches.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import itemresources.LayoutIds;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FocusItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import uiresources.UiIds;

/**
 * The panel listens for item clicks itself. Focus edit mode is switched on in onAttached and off
 * in onBeforeDetach, so it lasts exactly as long as the panel is attached.
 */
public class FocusToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<FocusItem> {

  private static final int layoutResource = LayoutIds.focusToolPanel;

  private FocusSettings focusSettings;
  private UiConfigFocus uiConfig;
  private HorizontalListView optionList;

  @Keep
  public FocusToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    // The settings and config are fetched once. The list view is looked up again on each attach.
    focusSettings = stateHandler.getStateModel(FocusSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigFocus.class);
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
    // The show animation takes zero time when UiStateMenu's tool id is "imgly_tool_focus", and
    // ANIMATION_DURATION otherwise. The exit animation always uses the full duration.
    animatorSet.setDuration("imgly_tool_focus".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId()) ? 0 : ANIMATION_DURATION);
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
    return new Class[]{FocusSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    // Edit mode is switched on before the list is built, so the focus handles are live by the time
    // a mode can be chosen.
    focusSettings.setInEditMode(true);
    optionList = (HorizontalListView) view.findViewById(UiIds.optionList);
    ItemAdapter adapter = new ItemAdapter();
    adapter.setData(uiConfig.getOptionList());
    // Preselects the item of the mode already set.
    for (FocusItem item : uiConfig.getOptionList()) {
      if (item.getFocusSettingsType() == focusSettings.getFocusMode()) {
        adapter.setSelection(item);
      }
    }
    adapter.setOnItemClickListener(this);
    optionList.setAdapter(adapter);
  }

  @Override
  protected int onBeforeDetach(@NonNull View view, boolean hintFinishActivity) {
    // Edit mode is cleared before the base class handles the detach, pairing with the switch in
    // onAttached.
    focusSettings.setInEditMode(false);
    return super.onBeforeDetach(view, hintFinishActivity);
  }

  /**
   * Empty, because edit mode was already cleared in onBeforeDetach.
   */
  @Override
  protected void onDetached() {
  }

  @Override
  public void onItemClick(FocusItem item) {
    // The click only writes the mode. The item's type is passed on unchanged to FocusSettings, and
    // the adapter's highlight is left to the adapter.
    focusSettings.setFocusMode(item.getFocusSettingsType());
  }
}
