/*
 * Shows the editor's top-level tool list and opens a tool when one of its entries is clicked. The
 * constructor fetches UiConfigMainMenu and UiStateMenu once from the StateHandler. onAttached
 * fills the panel's HorizontalListView with a new ItemAdapter that holds the configured tool list,
 * and it registers the panel as the click listener. onItemClick then passes the clicked ToolItem's
 * key to UiStateMenu.openToolById. The show and exit animators fade the panel and slide it
 * vertically by its own height.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import uiresources.UiIds;

/**
 * The root tool of the editor: the list of tools of UiConfigMainMenu. A click opens the tool.
 */
public class MainMenuToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<ToolItem> {

  private final UiConfigMainMenu uiConfig;
  private final UiStateMenu menuState;

  @Keep
  public MainMenuToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.getStateModel(UiConfigMainMenu.class);
    menuState = stateHandler.getStateModel(UiStateMenu.class);
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_tool_main_menu;
  }

  @Override
  protected void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    HorizontalListView toolList = panelView.findViewById(UiIds.optionList);
    // A new adapter is built on each attach, so each attach reads the tool list from the config
    // again.
    ItemAdapter toolAdapter = new ItemAdapter();
    toolAdapter.setData(uiConfig.getToolList());
    toolAdapter.setOnItemClickListener(this);
    toolList.setAdapter(toolAdapter);
  }

  @Override
  public void onItemClick(ToolItem item) {
    menuState.openToolById(item.getKey());
  }

  /**
   * The main menu is the bottom of the history: an accepted tool saves its changes at level 0,
   * where the editor looks for changes before it closes.
   */
  @Override
  protected int getHistoryLevel() {
    return 0;
  }

  /**
   * The main menu is left only by closing the editor.
   */
  @Override
  public boolean isCancelable() {
    return false;
  }

  /**
   * Left empty because the panel keeps no per-attach state to release; the adapter belongs to the
   * panel's view.
   */
  @Override
  protected void onDetached() {
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animation = new AnimatorSet();
    // Example: a view 150 px high starts 150 px below its place and fully transparent, and it ends
    // at translationY 0 with alpha 1. The height is read when the animator is built, so a view
    // that is not yet laid out (height 0) only fades.
    animation.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0)
    );
    animation.addListener(new HidePanelAnimatorListener(view));
    animation.setDuration(ANIMATION_DURATION);
    return animation;
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animation = new AnimatorSet();
    // This mirrors the show animation: the panel moves from its place, fully opaque, to one view
    // height lower and fully transparent.
    animation.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
    );
    animation.addListener(new HidePanelAnimatorListener(view));
    animation.setDuration(ANIMATION_DURATION);
    return animation;
  }
}
