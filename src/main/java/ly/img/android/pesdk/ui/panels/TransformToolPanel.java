/*
 * A tool panel that straightens, flips, rotates and sets the crop aspect of the image by writing
 * each user action into the shared TransformSettings model. The constructor pulls the three state
 * models once, and onAttached wires the views. The start and end image buttons toggle the flip and
 * rotate the image, the slider writes a rotation between -45 and 45, and the option list picks a
 * CropAspect or resets the transform. TransformSettings is marked panel-active from onAttached
 * until onBeforeDetach. The slider value is negated while the image is flipped, both when it is
 * written and when it is read back, so the two directions stay mirror images.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.BaseAsset;
import ly.img.android.pesdk.backend.model.config.CropAspect;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IdHolder;
import ly.img.android.pesdk.ui.panels.item.KeyedItem;
import ly.img.android.pesdk.ui.widgets.AdjustSlider;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import transformresources.ImageAssets;
import itemresources.LayoutIds;
import transformresources.ToolIds;

import uiresources.UiIds;

/**
 * Implements a Transform Panel
 *
 */
public class TransformToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<KeyedItem>, View
  .OnClickListener, AdjustSlider.ChangeListener {

  /**
   * Layout id handed to the base class through getLayoutResource.
   */
  private final static int layoutResource = LayoutIds.TRANSFORM_PANEL;
  /**
   * The models are fetched from the state handler once in the constructor and shared by every
   * handler below.
   */
  private AssetConfig assetConfig;
  private TransformSettings transformSettings;
  private UiConfigAspect uiConfig;

  private HorizontalListView toolList;
  private ImageSourceView startImageView;
  private ImageSourceView endImageView;
  private AdjustSlider slider;

  /**
   * Created only when the layout contains the option list; scrollToSelectedItem dereferences it
   * together with toolList.
   */
  private ItemAdapter toolAdapter;

  @Keep
  public TransformToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);

    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    uiConfig = stateHandler.getStateModel(UiConfigAspect.class);
    transformSettings = stateHandler.getStateModel(TransformSettings.class);
  }

  /**
   * Stores the slider value as the rotation, negated while the image is horizontally flipped; for
   * example, 10 while flipped stores -10. The fromUser flag is not checked, so every reported
   * change is written.
   */
  @Override
  public void onSliderChanged(AdjustSlider slider, float value, boolean fromUser) {
    if (transformSettings.isHorizontallyFlipped()) {
      transformSettings.setRotation(-value);
    } else {
      transformSettings.setRotation(value);
    }
  }

  /**
   * Fades the panel out and slides it down by its own height, both over 300 ms in parallel.
   */
  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animation = new AnimatorSet();
    animation.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
    );
    animation.addListener(new HidePanelAnimatorListener(view));
    animation.setDuration(300);
    return animation;
  }

  /**
   * The reverse of the exit animation, sliding up from its own height while fading in.
   */
  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animation = new AnimatorSet();
    animation.playTogether(
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0)
    );
    animation.addListener(new HidePanelAnimatorListener(view));
    // The duration is 0, so the panel appears at once, when UiStateMenu's current tool id is
    // "imgly_tool_transform"; otherwise it is 300 ms.
    animation.setDuration("imgly_tool_transform".equals(getStateHandler().getStateModel(UiStateMenu.class)
      .getToolId()) ? 0 : 300);
    return animation;
  }

  /**
   * Only TransformSettings is tracked for undo and redo while this panel is open.
   */
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
        TransformSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  /**
   * Each view is null-checked because the layout may omit it, and each feature is wired only when
   * its view exists.
   */
  @Override
  protected void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);
    // Set before any view is wired, and cleared again in onBeforeDetach.
    transformSettings.setInEditMode(true);
    slider = (AdjustSlider) rootView.findViewById(ToolIds.SLIDER);
    toolList = (HorizontalListView) rootView.findViewById(UiIds.optionList);

    startImageView = (ImageSourceView) rootView.findViewById(ToolIds.START_IMAGE);
    endImageView = (ImageSourceView) rootView.findViewById(ToolIds.END_IMAGE);

    if (startImageView != null) {
      startImageView.setImageSource(ImageSource.create(ImageAssets.START));
      startImageView.setOnClickListener(this);
    }
    if (endImageView != null) {
      endImageView.setImageSource(ImageSource.create(ImageAssets.END));
      endImageView.setOnClickListener(this);
    }

    if (slider != null) {
      // The range is set before updateSliderValue so that the initial value falls inside ±45. The
      // listener is attached only afterwards, so setting the initial value cannot reach
      // onSliderChanged through this panel.
      slider.setMin(-45);
      slider.setMax(45);
      updateSliderValue();
      slider.setChangeListener(this);
    }

    if (toolList != null) {
      toolAdapter = new ItemAdapter();

      toolAdapter.setData(uiConfig.getItemList());
      // Preselects the list entry whose id matches the current aspect's id.
      toolAdapter.setSelection(uiConfig.getItemList().findById(transformSettings.getCurrentAspect().getId()));
      toolAdapter.setOnItemClickListener(this);

      toolList.setAdapter(toolAdapter);
    }

    // Passes the slider's on-screen y coordinate to updateStageOverlapping.
    if (slider != null) {
      int[] sliderPos = new int[2];
      slider.getLocationOnScreen(sliderPos);
      updateStageOverlapping(sliderPos[1]);
    }

  }

  @Override
  protected void onDetached() {

  }

  /**
   * Clears the active flag before the base class runs its detach logic.
   */
  @Override
  protected int onBeforeDetach(@NonNull View global, boolean hintFinishActivity) {
    transformSettings.setInEditMode(false);

    return super.onBeforeDetach(global, hintFinishActivity);
  }

  /**
   * The end image rotates the image and the start image toggles the horizontal flip; clicks from
   * any other view id are ignored.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == ToolIds.END_IMAGE) {
      transformSettings.rotateImage();
    } else if (v.getId() == ToolIds.START_IMAGE) {
      transformSettings.toggleHorizontalFlip();
    }
  }

  /**
   * Requires toolAdapter and toolList, which exist only when onAttached found the list. If the
   * matching item is an IdHolder, the aspect id is added to it and the row is refreshed before it
   * is selected. The scroll target is itemCount - 2 clamped at 0: 7 items go to position 5 and 1
   * item goes to 0.
   */
  protected void scrollToSelectedItem() {
    BaseAsset selectedAspect = transformSettings.getCurrentAspect();
    KeyedItem selectedItem = uiConfig.getItemList().findById(selectedAspect.getId());
    if (selectedItem instanceof IdHolder) {
      ((IdHolder) selectedItem).addId(selectedAspect.getId());
      toolAdapter.updateItem(selectedItem);
    }
    toolAdapter.setSelection(selectedItem);
    toolList.scrollToPosition(Math.max(toolAdapter.getItemCount() - 2, 0));
  }

  /**
   * Looks the item up in the CropAspect config list. A match becomes the new aspect. Without a
   * match, only the key "imgly_crop_reset" has an effect, resetting the whole transform; any other
   * key is ignored.
   */
  @Override
  public void onItemClick(KeyedItem item) {
    CropAspect aspect = item.getConfig(assetConfig.getConfigList(CropAspect.class));

    if (aspect != null) {
      transformSettings.setAspect(aspect);
    } else {
      if ("imgly_crop_reset".equals(item.getKey())) {
        transformSettings.resetTransform();
      }
    }
  }

  /**
   * Mirror of onSliderChanged: shows getOrientationOffset2, negated while flipped. The slider must
   * be non-null, which onAttached ensures by calling this only inside its null check.
   */
  protected void updateSliderValue() {
    if (transformSettings.isHorizontallyFlipped()) {
      slider.setValue(-transformSettings.getOrientationOffsetValue());
    } else {
      slider.setValue(transformSettings.getOrientationOffsetValue());
    }
  }
}
