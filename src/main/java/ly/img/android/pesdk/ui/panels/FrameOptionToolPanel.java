/*
 * Runs the frame options panel: a main option list picks a slider mode (width or opacity), and a
 * quick list offers reset, undo, redo and replace. Item clicks go through onItemClick, which calls
 * toggleMode, and that calls updateSlider to animate the slider in, out or to a new range. Slider
 * drags write straight into FrameSettings through setWidth and setOpacity, and a released drag
 * saves local history state. The mode field and currentAnimator persist between calls, and the
 * view fields are only set once onAttached has run.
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

import itemresources.LayoutIds;
import frameresources.ViewIds;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import frameoptions.FrameMode;

import uiresources.UiIds;

/**
 * Panel wrapper class for getting an options for the frame tool panel.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<IntegerItem>, SeekSlider.OnSeekBarChangeListener {
  private static final int layoutId = LayoutIds.frameOptionToolPanel;
  private UiConfigFrame uiConfig;
  private FrameSettings frameSettings;
  private LayerListSettings layerSettings;

  private HorizontalListView mainList;
  private HorizontalListView quickList;
  private SeekSlider seekSlider;

  private ItemAdapter mainAdapter;
  private ArrayList<IntegerItem> mainOptions;

  private ItemAdapter quickAdapter;
  private ArrayList<IntegerItem> quickOptions;

  /**
   * The slider mode that is currently chosen, with NONE meaning the slider is hidden; it is a
   * field, so it survives a detach and onAttached restores it.
   */
  @NonNull
  private FrameMode mode = FrameMode.NONE;

  private AnimatorSet currentAnimator = null;

  @Keep
  public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = getStateHandler().getStateModel(FrameSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigFrame.class);
    layerSettings = getStateHandler().getStateModel(LayerListSettings.class);
  }

  /**
   * Choosing the active mode again switches back to NONE. For example, WIDTH then WIDTH ends at
   * NONE, while WIDTH then OPACITY ends at OPACITY. Passing NONE always ends at NONE.
   */
  private void toggleMode(FrameMode mode) {
    if (this.mode == mode) {
      this.mode = FrameMode.NONE;
    } else {
      this.mode = mode;
    }
    updateSlider();
  }

  /**
   * Sets the width of the frame. This will modify the {@link FrameSettings}.
   *
   * @param width The new width of the frame
   * @see FrameSettings#setFrameScale(float)
   */
  public void setWidth(float width) {
    if (frameSettings != null) {
      frameSettings.setFrameScale(width);
    }
  }

  /**
   * Sets the opacity of the frame. This will modify the {@link FrameSettings}.
   *
   * @param opacity The opacity of the frame
   * @see FrameSettings#setFrameOpacity(float)
   */
  public void setOpacity(float opacity) {
    if (frameSettings != null) {
      frameSettings.setFrameOpacity(opacity);
    }
  }

  /**
   * Does nothing until onAttached has found the slider. Otherwise it reads the current setting for
   * the mode and builds a 300 ms animation that shows the slider for WIDTH or OPACITY and hides it
   * for NONE.
   */
  protected void updateSlider() {
    if (seekSlider != null) {
      float value = 0;

      switch (mode) {
        case OPACITY:
          value = getOpacity();
          break;
        case WIDTH:
          value = getWidth();
          break;
        case NONE:
          value = 0;
          break;
        default:
          throw new RuntimeException("Unhandled SeekBar mode");
      }
      // Copied into a final local so the listener below can write the target value once the
      // animation ends.
      final float finalValue = value;
      final boolean show = mode != FrameMode.NONE;
      // Cancelling the animation still running keeps two animator sets from driving the same
      // slider properties at once.
      if (currentAnimator != null) {
        currentAnimator.cancel();
        currentAnimator = null;
      }

      AnimatorSet animatorSet = new AnimatorSet();
      // The range and value are animated only when the slider is already visible (alpha above
      // 0.01) and the value, min or max differs by more than 0.1, for example when switching from
      // WIDTH to OPACITY while the slider is shown. A hidden slider jumps to its new values in the
      // else branch and just fades in.
      if (show && seekSlider.getAlpha() > 0.01f &&
          (Math.abs(seekSlider.getValue() - value) > 0.1f || Math
              .abs(seekSlider.getMin() - mode.minValue) > 0.1f || Math
              .abs(seekSlider.getMax() - mode.maxValue) > 0.1f)) {
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(seekSlider, "min", seekSlider.getMin(), mode.minValue),
            ObjectAnimator.ofFloat(seekSlider, "max", seekSlider.getMax(), mode.maxValue),
            ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), finalValue),
            ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), show ? 1 : 0),
            ObjectAnimator
                .ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(),
                    show ? 0 : seekSlider.getHeight()),
            ObjectAnimator
                .ofFloat(quickList, View.TRANSLATION_Y, seekSlider.getTranslationY(),
                    show ? 0 : seekSlider.getHeight())
        );
      } else {
        // Leaving NONE out keeps the old range and value in place while the slider fades out.
        if (mode != FrameMode.NONE) {
          seekSlider.setMin(mode.minValue);
          seekSlider.setMax(mode.maxValue);
          seekSlider.setValue(value);
        }
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), show ? 1 : 0),
            ObjectAnimator
                .ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(),
                    show ? 0 : seekSlider.getHeight()),
            ObjectAnimator
                .ofFloat(quickList, View.TRANSLATION_Y, seekSlider.getTranslationY(),
                    show ? 0 : seekSlider.getHeight())
        );
      }

      animatorSet.addListener(new Animator.AnimatorListener() {
        // Android calls onAnimationEnd after onAnimationCancel, so this flag stops a cancelled set
        // from overwriting the values of the set that replaced it.
        boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
          seekSlider.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (!cancelled) {
            // A slider that has faded out becomes INVISIBLE, and the exact target value is written
            // again in case float interpolation left it slightly off.
            seekSlider.setVisibility(seekSlider.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
            seekSlider.setValue(finalValue);
          }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
          // Do nothing
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          cancelled = true;
        }
      });
      animatorSet.setDuration(300L);
      currentAnimator = animatorSet;
      animatorSet.start();

      // The screen y minus the current translation is the top position the slider rests at once
      // shown. That position is passed on; -1 is passed when the slider is hidden.
      if (show) {
        int[] outLocation = new int[2];
        seekSlider.getLocationOnScreen(outLocation);
        updateStageOverlapping((int) (outLocation[1] - seekSlider.getTranslationY()));
      } else {
        updateStageOverlapping(-1);
      }
    }
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View leavingView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(leavingView, "alpha", 1, 0),
        ObjectAnimator.ofFloat(leavingView, "translationY", 0, mainList.getHeight())
    );
    animatorSet.addListener(new HidePanelAnimatorListener(leavingView));
    animatorSet.setDuration(300L);
    return animatorSet;
  }

  protected ArrayList<IntegerItem> createQuickOptionList() {
    return uiConfig.getQuickOptionsList();
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View enteringView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(mainList, "alpha", 0, 1),
        ObjectAnimator.ofFloat(quickList, "alpha", 0, 1),
        ObjectAnimator.ofFloat(mainList, "translationY", mainList.getHeight(), 0)
    );

    animatorSet.addListener(new HidePanelAnimatorListener(mainList, quickList));
    animatorSet.setDuration(300L);
    return animatorSet;
  }

  @Override
  public void onSeekStopped(SeekSlider seekSlider, float value) {
    saveLocalState();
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
  public void onSeekChanged(SeekSlider seekSlider, float value) {
    switch (mode) {
      case OPACITY:
        setOpacity(value);
        break;
      case WIDTH:
        setWidth(value);
        break;
    }
  }

  @Override
  protected void onAttached(Context context, @NonNull View leavingView) {
    super.onAttached(context, leavingView);

    seekSlider = leavingView.findViewById(ViewIds.seekSlider);
    mainList = leavingView.findViewById(UiIds.optionList);
    quickList = leavingView.findViewById(ViewIds.quickOptionList);

    // Edit mode stays on until onBeforeDetach turns it off.
    frameSettings.setInEditMode(true);

    // With the empty frame active there is nothing to adjust, so the replacement tool is opened
    // right away.
    if ("imgly_frame_none".equals(frameSettings.getFrameConfig().getId())) {
      getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
    }

    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(this);
      // These are initial values only; updateSlider sets each mode's own range. The slider starts
      // fully transparent and shifted down by its own height, with the quick list shifted the same
      // way.
      seekSlider.setRange(-1.0f, 1.0f);
      seekSlider.setSteps(100);

      seekSlider.setAlpha(0);
      seekSlider.setTranslationY(seekSlider.getHeight());
      quickList.setTranslationY(seekSlider.getHeight());
    }

    mainAdapter = new ItemAdapter();
    mainAdapter.setData(mainOptions = createMainOptions());
    mainAdapter.setOnItemClickListener(this);
    mainList.setAdapter(mainAdapter);

    quickAdapter = new ItemAdapter();
    quickAdapter.setData(quickOptions = createQuickOptionList());
    quickAdapter.setOnItemClickListener(this);
    quickList.setAdapter(quickAdapter);

    // On a repeat attach with a mode kept, the slider is shown again and the main item whose value
    // equals mode.value is marked as selected.
    if (mode != FrameMode.NONE) {
      updateSlider();
      for (IntegerItem item : mainOptions) {
        if (item.getValue() == mode.value) {
          mainAdapter.setSelection(item);
          break;
        }
      }
    }
  }

  @Override
  protected int onBeforeDetach(@NonNull View leavingView, boolean anyViewIsFocused) {
    frameSettings.setInEditMode(false);
    return super.onBeforeDetach(leavingView, anyViewIsFocused);
  }

  @Override
  protected void onDetached() {
  }

  @Override
  protected int getHistoryLevel() {
    return 1;
  }

  /**
   * The quick list is visible only while this panel is the current panel of the menu.
   */
  public void updateVisibility(UiStateMenu uiStateMenu) {
    if (quickList != null) {
      quickList.setVisibility(uiStateMenu.getCurrentPanel() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    mainOptions = createMainOptions();
    if (mainAdapter != null) {
      mainAdapter.setData(mainOptions);
    }
  }

  protected ArrayList<IntegerItem> createMainOptions() {
    ArrayList<IntegerItem> list = new DataSourceArrayList<>(uiConfig.getOptionList());

    // Without smoothing the width option (value 3) is not offered
    if (frameSettings.getFrameConfig().getSmoothing()) {
      for (IntegerItem item : list) {
        if (item.getValue() == 3) {
          list.remove(item);
          break;
        }
      }
    }

    return list;
  }

  public float getOpacity() {
    if (frameSettings != null) {
      return frameSettings.getFrameOpacity();
    }
    return Float.POSITIVE_INFINITY;
  }

  public float getWidth() {
    if (frameSettings != null) {
      return frameSettings.getFrameScale();
    }
    return Float.POSITIVE_INFINITY;
  }

  /**
   * Items with value 2 (undo) and 1 (redo) are enabled only when a matching step exists one level
   * deep. Every toggle item is redrawn, whether it was changed or not.
   */
  protected void updateHistory(HistoryState historyState) {
    if (quickOptions != null) {
      for (IntegerItem item : quickOptions) {
        if (item instanceof ImageToggleItem) {
          ImageToggleItem toggleItem = (ImageToggleItem) item;
          // 1 is redo, 2 is undo
          if (toggleItem.getValue() == 1 ||
                  toggleItem.getValue() == 2) {
            toggleItem.setEnabled(
                    (toggleItem.getValue() == 1 && historyState.canRedo(1)) ||
                            (toggleItem.getValue() == 2 && historyState.canUndo(1))
            );
          }
          quickAdapter.updateItem(toggleItem);
        }
      }
    }
  }

  @Override
  public void onItemClick(IntegerItem item) {
    switch (item.getValue()) {
      case 0: // reset
        frameSettings.reset();
        break;

      case 1: // redo
        redoLocalState();
        break;

      case 2: // undo
        undoLocalState();
        break;

      case 3: // width
        // A frame config scale above 0 becomes the slider's snap point; otherwise null is passed.
        toggleMode(FrameMode.WIDTH);
        float snap = frameSettings.getFrameConfig().getScale();
        seekSlider.setSnapValue(snap > 0 ? snap : null);
        break;

      case 4: // opacity
        toggleMode(FrameMode.OPACITY);
        seekSlider.setSnapValue(null);
        break;

      case 5: // replace
        openReplacementMenu();
        // Replacing always hides the slider, because toggleMode(NONE) ends at NONE from any mode.
        toggleMode(FrameMode.NONE);
        break;
    }
  }

  /**
   * Reset (value 0) is enabled only when the active layer is not the default layer, and every
   * toggle item is redrawn.
   */
  protected void updateQuickHistory() {
    if (quickOptions != null) {
      for (IntegerItem item : quickOptions) {
        if (item instanceof ImageToggleItem) {
          ImageToggleItem toggleItem = (ImageToggleItem) item;
          // Reset is only enabled when there is something to reset
          if (toggleItem.getValue() == 0) {
            toggleItem.setEnabled(!layerSettings.isDefaultLayer(layerSettings.getSelected()));
          }
          quickAdapter.updateItem(toggleItem);
        }
      }
    }
  }

  public void openReplacementMenu() {
    getStateHandler().getStateModel(UiStateMenu.class).pushToolById("imgly_tool_frame_replacement");
  }

}
