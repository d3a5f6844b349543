/*
 * Adjustment panel: a list of slider items picks which color adjustment a SeekSlider edits, and an
 * optional quick-option list offers undo and redo. Choosing an item sets seekMode, and
 * updateSliderForMode reads the matching ColorAdjustmentSettings value, maps it into slider range
 * and animates the slider in or out. onSeekChanged applies the inverse mapping back into the
 * settings while the user drags, and onSeekStopped stores a history snapshot. Modes 2 and 14 keep
 * the slider hidden.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adjustment.AdjustmentId;
import itemresources.LayoutIds;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import uiresources.UiIds;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.panels.item.SliderItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * Panel to change the color adjustments with a slider.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener, ItemAdapter.OnItemClickListener<SliderItem> {
  /**
   * Resource id inflated by the base class's ToolView.
   */
  private static final int layoutResource = LayoutIds.panel_adjustment;
  /**
   * Starts at 2, which keeps the slider hidden. The value survives detaching this instance, so
   * onAttached can reselect the last mode.
   */
  @NonNull
  private int seekMode = 2;
  private SeekSlider seekSlider;
  private ColorAdjustmentSettings colorSettings;
  private UiConfigAdjustment config;
  private RecyclerView quickOptionList;
  private ItemAdapter quickOptionAdapter;
  private ArrayList<IntegerItem> quickOptions;
  private HorizontalListView optionList;
  private ItemAdapter optionAdapter;

  @Keep
  public AdjustmentToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    this.colorSettings = stateHandler.getSettings(ColorAdjustmentSettings.class);
    this.config = stateHandler.getStateModel(UiConfigAdjustment.class);
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {

    // Fades the panel out while sliding it down by the option list's height, the reverse of the
    // show animation.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1F, 0F),
      ObjectAnimator.ofFloat(view, "translationY", 0, optionList.getHeight())
    );
    animatorSet.addListener(new HidePanelAnimatorListener(view));
    animatorSet.setDuration(ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{ColorAdjustmentSettings.class};
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View view) {

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 0F, 1F),
      ObjectAnimator.ofFloat(view, "translationY", optionList.getHeight(), 0F)
    );

    animatorSet.addListener(new HidePanelAnimatorListener(view));

    // The duration is 0 when the menu's current tool id equals this string, so the panel appears
    // without a transition in that case.
    animatorSet.setDuration("imgly_tool_adjustment".equals(getStateHandler().getStateModel(UiStateMenu.class).getToolId()) ? 0 : ANIMATION_DURATION);
    return animatorSet;
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    optionList = (HorizontalListView) view.findViewById(UiIds.optionList);
    optionAdapter = new ItemAdapter();
    List<SliderItem> list = createOptionList();
    optionAdapter.setData(list);
    optionAdapter.setOnItemClickListener(this);
    optionList.setAdapter(optionAdapter);

    quickOptionList = (HorizontalListView) view.findViewById(AdjustmentId.quick_option_list);

    // The quick-option list is optional in the layout. Without it, undo and redo items are never
    // created.
    if (quickOptionList != null) {
      quickOptionAdapter = new ItemAdapter();
      this.quickOptions = createQuickOptionList();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new UndoRedoItemListener());
      quickOptionList.setAdapter(quickOptionAdapter);
    }


    seekSlider = (SeekSlider) view.findViewById(AdjustmentId.seek_slider);
    seekSlider.setAlpha(0);
    seekSlider.setOnSeekBarChangeListener(this);
    // Posted so that getHeight returns the measured height. The slider and quick list are pushed
    // down by that height, off the stage, until a mode shows them.
    seekSlider.post(new Runnable() {
      @Override
      public void run() {
        seekSlider.setAlpha(0);
        seekSlider.setTranslationY(seekSlider.getHeight());
        if (quickOptionList != null) {
          quickOptionList.setTranslationY(seekSlider.getHeight());
        }
      }
    });
    // Reselects and scrolls to the item whose value equals the mode kept from an earlier attach,
    // then shows the slider for it.
    if (seekMode != 2 && seekMode != 14) {

      for (int i = 0, itemsSize = list.size(); i < itemsSize; i++) {
        SliderItem item = list.get(i);
        if (item.getValue() == seekMode) {
          optionAdapter.setSelection(item);
          optionList.scrollToPosition(i);
          updateSliderForMode();
          break;
        }
      }
    }
  }

  @Override
  protected void onDetached() {
    if (seekSlider != null) {
      // Removes the listener so later slider events no longer write into colorSettings.
      seekSlider.setOnSeekBarChangeListener(null);
    }
  }

  protected ArrayList<SliderItem> createOptionList() {
    return config.getSliderItems();
  }

  protected ArrayList<IntegerItem> createQuickOptionList() {
    return config.getQuickOptionItems();
  }

  /**
   * A toggle with value 1 is enabled when history can redo at level 1, and one with value 0 when
   * it can undo at level 1. Each item is pushed back to the adapter so it redraws.
   */
  protected void updateOptionStates(HistoryState historyState) {
    if (quickOptions != null) {
      for (IntegerItem item : quickOptions) {
        if (item instanceof ImageToggleItem) {
          ImageToggleItem toggleItem = (ImageToggleItem) item;
          boolean enabled = (toggleItem.getValue() == 1 && historyState.canRedo(1))
            || (toggleItem.getValue() == 0 && historyState.canUndo(1));

          toggleItem.setEnabled(enabled);
          quickOptionAdapter.updateItem(toggleItem);
        }
      }
    }
  }

  @Override
  public void onItemClick(@NonNull SliderItem item) {
    // Mode 14 resets all adjustments
    if (item.getValue() == 14) {
      colorSettings.reset();
      optionAdapter.setSelection(null);
    }
    // Tapping the mode already selected returns to 2. For example, with seekMode 7, tapping 7 sets
    // 2 and clears the selection, while tapping 6 switches to 6.
    boolean backToNormalMode = seekMode == item.getValue();
    seekMode = backToNormalMode ? 2 : item.getValue();
    if (backToNormalMode) {
      optionAdapter.setSelection(null);
    }
    updateSliderForMode();
  }

  /**
   * Maps the current mode to a target slider value and animates the slider toward it, shown or
   * hidden. Throws for any mode it does not know.
   */
  protected void updateSliderForMode() {
    float newProgress;
    boolean slideSlider;
    float minValue = -1;
    float maxValue = 1;

    switch (seekMode) {
      case 2:
      case 14:
        // Leaving slider modes stores the current values as this panel's snapshot before the
        // slider hides.
        saveLocalState();
        newProgress = 0;
        slideSlider = false;
        break;
      case 7:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getBrightness();
        slideSlider = true;
        break;
      case 5:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getContrast();
        // Positive contrast is stored at twice the slider value. A stored 1.0 shows as 0.5,
        // matching the doubling in onSeekChanged.
        if (newProgress > 0) {
          newProgress /= 2f;
        }
        slideSlider = true;
        break;
      case 3:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getGamma() - 1;
        // Gamma is kept around 1, and values below it are stretched. For example, a stored 0.75
        // gives -0.25 / 0.5 = -0.5 on the slider.
        if (newProgress <= 0f) {
          newProgress /= 0.5f;
        }
        slideSlider = true;
        break;

      case 6:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getSaturation();
        slideSlider = true;
        break;
      case 4:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getClarity();
        slideSlider = true;
        break;
      case 8:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getTemperature();
        slideSlider = true;
        break;
      case 13:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getWhites();
        slideSlider = true;
        break;
      case 12:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getBlacks();
        slideSlider = true;
        break;
      case 11:
        seekSlider.setSnapValue(0f);
        // Shadow uses half scale: a stored 1.0 shows as 0.5.
        newProgress = colorSettings.getShadow() / 2f;
        slideSlider = true;
        break;
      case 9:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getHighlight();
        slideSlider = true;
        break;
      case 10:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getExposure();
        slideSlider = true;
        break;
      case 15:
        seekSlider.setSnapValue(0f);
        newProgress = colorSettings.getSharpness();
        slideSlider = true;
        break;
      default:
        throw new RuntimeException("Unsupported SeekMode " + seekMode);
    }

    // The relative position is read before min and max change and reapplied after, so the knob
    // stays at the same fraction of the track.
    float percentageProgress = seekSlider.getPercentageProgress();

    SliderItem item = config.getSliderItem(seekMode);

    seekSlider.setSteps(1024);

    if (item == null) {
      seekSlider.setMin(minValue);
      seekSlider.setMax(maxValue);
    } else {
      float min = item.getMinValue();
      float max = item.getMaxValue();
      // A configured range is used only when min is below max. Otherwise the item falls back to -1
      // to 1.
      if (min < max) {
        seekSlider.setMin(min);
        seekSlider.setMax(max);
      } else {
        Log.i("IMGLY", "Adjustment limit of " + item.getName() + "ignored because `min` is bigger or equal `max`");
        seekSlider.setMin(minValue);
        seekSlider.setMax(maxValue);
      }
    }

    seekSlider.setPercentageProgress(percentageProgress);

    AnimatorSet animatorSet = new AnimatorSet();
    // The quick-option list uses the slider's current translation as its start, so both move
    // together.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), newProgress),
      ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.getAlpha(), slideSlider ? 1 : 0),
      ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.getTranslationY(), slideSlider ? 0 : seekSlider.getHeight()),
      ObjectAnimator.ofFloat(quickOptionList, "translationY", seekSlider.getTranslationY(), slideSlider ? 0 : seekSlider.getHeight())
    );
    // The overlap is the slider's on-screen top minus its current translation, which is where it
    // will rest once translated to 0.
    if (slideSlider) {
      int[] toScreenLocation = new int[2];
      seekSlider.getLocationOnScreen(toScreenLocation);
      updateStageOverlapping((int) (toScreenLocation[1] - seekSlider.getTranslationY()));
    } else {
      updateStageOverlapping(-1);
    }
    animatorSet.addListener(new HidePanelAnimatorListener(
      seekSlider
    ));
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.setDuration(ANIMATION_DURATION);
    animatorSet.start();
  }

  @Override
  public void onSeekChanged(SeekSlider seekSlider, float progress) {
    switch (seekMode) {
      case 2:
      case 14:
      default:
        break;
      case 5:
        // For example, slider 0.5 becomes contrast 1.0, while negative values pass through
        // unchanged.
        colorSettings.setContrast(progress > 0f ? progress * 2f : progress);
        break;
      case 7:
        colorSettings.setBrightness(progress);
        break;
      case 3:
        // For example, slider -0.5 becomes gamma 1 + (-0.25) = 0.75, and slider 0.4 becomes 1.4.
        colorSettings.setGamma(1 + (progress > 0 ? progress : progress * 0.5f));
        break;

      case 6:
        colorSettings.setSaturation(progress);
        break;
      case 13:
        colorSettings.setWhites(progress);
        break;
      case 11:
        // Doubled to undo the halving in updateSliderForMode: slider 0.5 becomes shadow 1.0.
        colorSettings.setShadow(progress * 2f);
        break;
      case 9:
        colorSettings.setHighlight(progress);
        break;
      case 4:
        colorSettings.setClarity(progress);
        break;
      case 8:
        colorSettings.setTemperature(progress);
        break;
      case 10:
        colorSettings.setExposure(progress);
        break;
      case 12:
        colorSettings.setBlacks(progress);
        break;
      case 15:
        colorSettings.setSharpness(progress);
        break;
    }
  }

  @Override
  public void onSeekStopped(SeekSlider seekSlider, float progress) {
    // Saving on release makes each completed drag one history step, rather than every intermediate
    // value.
    saveLocalState();
  }

  /**
   * Quick-option items with value 0 undo and those with value 1 redo at this panel's history
   * level. Other values are ignored.
   */
  protected class UndoRedoItemListener implements ItemAdapter.OnItemClickListener<IntegerItem> {
    @Override
    public void onItemClick(IntegerItem item) {
      switch (item.getValue()) {
        case 0:
          undoLocalState();
          break;
        case 1:
          redoLocalState();
          break;
      }
    }
  }
}
