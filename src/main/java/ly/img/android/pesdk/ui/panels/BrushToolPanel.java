/*
 * Runs the brush tool panel: an option list and a quick-option list share one click handler that
 * picks a slider mode (size or hardness), steps through local undo and redo, opens the color panel
 * or resets the brush. Slider moves write the value into BrushSettings and refresh a short-lived
 * preview popup, which a delayed notifier hides again. The mode field is the shared state:
 * animateSlider reads it to set the slider range and show or hide the slider, and onAttached uses
 * it to restore the selection. Brush edit mode is switched on in onAttached and off in
 * onBeforeDetach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import brushresources.BrushLayouts;
import brushresources.BrushViewIds;

import java.util.ArrayList;

import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.IntegerItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.IconItem;
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DelayedEnumNotifier;

import uiresources.UiIds;

public class BrushToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<IntegerItem>, SeekSlider.OnSeekBarChangeListener, DelayedEnumNotifier.EnumListener<BrushToolPanel.PreviewPopup> {
	private static final int LAYOUT = BrushLayouts.toolPanel;
	private SeekSlider sizeSlider;
	private BrushToolPreviewView previewView;
	private RecyclerView quickOptionView;
	private HorizontalListView optionListView;
	private View previewContainer;
	private ItemAdapter optionAdapter;
	private ItemAdapter quickAdapter;
	private ArrayList<IconItem> optionItems;
	private ArrayList<IntegerItem> quickOptions;
	private DelayedEnumNotifier<PreviewPopup> previewPopup;
	/**
	 * Holds which setting the slider edits; it survives detach, so a reattached panel reopens the
	 * same slider.
	 */
	private Mode mode = Mode.NONE;
	private UiConfigBrush uiConfig;
	private EditorShowState editorShowState;
	private LayerListSettings layerListSettings;
	private BrushSettings brushSettings;


	@Keep
	public BrushToolPanel(@NonNull StateHandler stateHandler) {
		super(stateHandler);

		uiConfig = stateHandler.getStateModel(UiConfigBrush.class);
		editorShowState = stateHandler.getStateModel(EditorShowState.class);
		layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
		brushSettings = stateHandler.getStateModel(BrushSettings.class);

		// Apply the default color if no brush color is set yet
		if (!brushSettings.hasBrushColor()) {
			brushSettings.setBrushColor(uiConfig.getResolveDefaultBrushColor());
		}
	}

	@Override
	protected int getLayoutResource() {
		return LAYOUT;
	}

	@Override
	protected void onAttached(Context context, @NonNull View v) {
		super.onAttached(context, v);
		// Stays on until onBeforeDetach turns it off again.
		brushSettings.setInEditMode(true);

		sizeSlider = v.findViewById(BrushViewIds.seekSlider);
		optionListView = v.findViewById(UiIds.optionList);
		previewContainer = v.findViewById(BrushViewIds.previewContainer);
		quickOptionView = v.findViewById(BrushViewIds.quickOptionList);
		previewView = v.findViewById(BrushViewIds.brushPreview);

		// This panel is the listener, so each expiry calls onExpired, which hides the preview
		// popup.
		previewPopup = new DelayedEnumNotifier<>(PreviewPopup.BRUSH_PREVIEW_POPUP).addListener(this);

		if (previewContainer != null) {
			// The preview stays hidden until the first slider change calls updatePreview.
			previewContainer.setVisibility(View.GONE);
		}

		// setup the slider
		if (sizeSlider != null) {
			sizeSlider.setAlpha(0);
			sizeSlider.setMin(0);
			sizeSlider.setMax(100);
			sizeSlider.setValue(100);
			sizeSlider.setOnSeekBarChangeListener(this);
			// Posted because the slider has no height before layout, and the offscreen offset is
			// that height.
			sizeSlider.post(this::hideSliderOffscreen);
		}

		// Initialize the quick toggles
		quickOptionView = (HorizontalListView) v.findViewById(BrushViewIds.quickOptionList);
		if (quickOptionView != null) {
			quickAdapter = new ItemAdapter();
			// Kept so that updateQuickOptions and updateUndoRedoItems can later toggle items in
			// this list.
			quickAdapter.setData(quickOptions = createQuickOptionList());
			quickAdapter.setOnItemClickListener(this);
			quickOptionView.setAdapter(quickAdapter);
		}


		// Initialize the option list
		if (optionListView != null) {
			optionItems = createOptionItems();
			optionAdapter = new ItemAdapter();
			optionAdapter.setData(optionItems);
			// Both lists report clicks to this panel, so item ids from either list land in the
			// same switch in onItemClick.
			optionAdapter.setOnItemClickListener(this);
			optionListView.setAdapter(optionAdapter);
		}

		// Shows the current brush color on the color option as soon as the panel opens.
		updateColorItem();

		// Mode.value equals the option id, so the matching list item is selected again and the
		// slider reopens in its range.
		if (mode != Mode.NONE) {
			animateSlider();
			for (IconItem id : optionItems) {
				if (id.getValue() == mode.value) {
					optionAdapter.setSelection(id);

					break;
				}
			}
		}

	}

	@Override
	protected void onDetached() {

	}

	@Override
	protected int onBeforeDetach(@NonNull View animationTarget, boolean willDetach) {
		// Edit mode is cleared before the exit animation starts, not when the panel is finally
		// detached.
		brushSettings.setInEditMode(false);
		return super.onBeforeDetach(animationTarget, willDetach);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onExpired(PreviewPopup item) {
		// Runs once the delay last set in updatePreview has passed with no newer slider change.
		hidePreviewPopup();
	}

	protected void updateQuickOptions() {
		if (quickOptions != null) {
			for (IntegerItem op : quickOptions) {
				if (op instanceof ImageToggleItem) {
					ImageToggleItem toggle = (ImageToggleItem) op;
					// Id 6 is the reset option in onItemClick; it is disabled while the selected
					// layer is empty.
					if (toggle.getValue() == 6) {
						toggle.setEnabled(!layerListSettings.isDefaultLayer(layerListSettings.getSelected()));
					}

					// Every toggle is pushed back to the adapter, not only id 6, so the list
					// redraws it.
					quickAdapter.updateItem(op);
				}
			}
		}
	}

	void onMenuChanged(UiStateMenu stateMenu) {
		// The color sub-panel counts too, so a color chosen there is saved into this panel's local
		// history.
		if (stateMenu.getCurrentTool().panelClass == this.getClass() || stateMenu.getCurrentTool().panelClass == ColorOptionBrushToolPanel.class) {
			saveLocalState();

		}
	}

	protected void openColorMenu() {
		getStateHandler().getStateModel(UiStateMenu.class)
				.pushToolById("imgly_tool_brush_color");
	}

	private void hideSliderOffscreen() {
		sizeSlider.setAlpha(0f);
		// The quick list is pushed down by the slider's height as well, so the two move as one
		// block in animateSlider.
		sizeSlider.setTranslationY(sizeSlider.getHeight());
		quickOptionView.setTranslationY(sizeSlider.getHeight());
	}

	protected void clearSelection() {
		optionAdapter.setSelection(null);
		mode = Mode.NONE;
		animateSlider();
	}

	protected void hidePreviewPopup() {
		// Fades out from the current alpha, so a popup still fading in fades out without a jump.
		if (previewContainer.getVisibility() == View.VISIBLE) {
			AnimatorSet animatorSet = new AnimatorSet();

			animatorSet.playTogether(
					ObjectAnimator.ofFloat(previewContainer, "alpha", previewContainer.getAlpha(), 0f)
			);

			animatorSet.addListener(new HidePanelAnimatorListener(previewContainer));
			animatorSet.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					previewContainer.setVisibility(View.GONE);
				}
			});

			animatorSet.setDuration(300);

			animatorSet.start();
		}
	}

	protected void resetBrushState() {
		// Resets the brush settings as a whole; resetBrush below only clears the painted strokes.
		brushSettings.reset();
	}

	protected void resetBrush() {
		brushSettings.getPainting().clear();
	}

	protected void updatePreview() {
		Rect previewArea = editorShowState.getStageRect();
		// For example, a 1000x800 stage at scale 0.5 gives min(1000, 800) * 0.5 = 400 before
		// conversion to view units.
		float areaSize = Math.min(previewArea.width(), previewArea.height()) * editorShowState.getScale();
		double relativeSize = previewView.getRelativeContext().toViewSize(areaSize);

		// The brush size is relative, so multiplying it by the converted area size gives pixels; a
		// relative size of 400 and a brush size of 0.05 draw a 20-pixel preview.
		float brushSize = (float) (brushSettings.getBrushSize() * relativeSize);
		previewView.setSize(brushSize);
		previewView.setHardness(brushSettings.getBrushHardness());
		previewView.refreshPreview();

		// Fades in only from GONE; while the popup is visible, later calls just refresh it and
		// push back the hide.
		if (previewContainer.getVisibility() == View.GONE) {
			previewContainer.setVisibility(View.VISIBLE);
			previewContainer.setAlpha(0f);
			AnimatorSet animatorSet = new AnimatorSet();

			animatorSet.playTogether(
					ObjectAnimator.ofFloat(previewContainer, "alpha", 0f, 1f)
			);
			animatorSet.addListener(new HidePanelAnimatorListener(previewContainer));

			animatorSet.setDuration(300);

			animatorSet.start();
		}

		// Each slider change sets the hide back by 1000, so the popup lasts until changes stop for
		// that long.
		previewPopup.delay(1000);

	}

	protected void updateUndoRedoItems(HistoryState stateSave) {
		if (quickOptions != null) {
			for (IntegerItem op : quickOptions) {
				if (op instanceof ImageToggleItem) {
					ImageToggleItem toggle = (ImageToggleItem) op;
					// Update undo / redo
					if (toggle.getValue() == 2 || toggle.getValue() == 3) {
						// Matches onItemClick, where id 2 is redo and id 3 is undo; each is
						// enabled only while one more step exists in that direction.
						boolean isEnabled = (toggle.getValue() == 2 && stateSave.canRedo(1))
								|| (toggle.getValue() == 3 && stateSave.canUndo(1));
						toggle.setEnabled(isEnabled);
					}
					quickAdapter.updateItem(op);
				}
			}
		}
	}


	protected void updateColorItem() {
		for (IconItem item : optionItems) {
			// Only the option with id 4 that is a ColorItem takes the brush color.
			if (item.getValue() == 4) {
				if ((Object) item instanceof ColorItem) {
					int color = brushSettings.getBrushColor();
					ColorItem colorItem = (ColorItem) (Object) item;
					colorItem.setColor(color);
					optionAdapter.updateItem(item);
				}
			}
		}
	}

	protected void animateSlider() {
		float min;
		float max;
		int steps;
		float value;
		boolean showSizeSlider = false;
		switch (mode) {
			case SIZE:
				steps = 120;
				showSizeSlider = true;
				EditorShowState editorShowState = getStateHandler().getStateModel(EditorShowState.class);
				Rect previewArea = editorShowState.getStageRect();

				// Keeps the minimum at no less than one stage pixel; for an 800-pixel short side
				// that floor is 1/800 = 0.00125.
				float minViewSize = 1f / Math.min(previewArea.width(), previewArea.height());
				min = Math.max(uiConfig.getMinimumSize(), minViewSize);
				max = uiConfig.getMaximumSize();
				value = brushSettings.getBrushSize();
				break;
			case HARDNESS:
				showSizeSlider = true;
				steps = 255;
				// Hardness never goes below 0.01, whatever the config minimum.
				min = Math.max(uiConfig.getMinimumHardness(), 0.01f);
				max = uiConfig.getMaximumHardness();
				value = brushSettings.getBrushHardness();
				break;
			case NONE:
			default:
				// These values are not applied to the slider, because the hide branch below
				// ignores them.
				steps = 200;
				min = 0;
				value = 0;
				max = 1;
		}

		AnimatorSet as = new AnimatorSet();
		int duration = 300;
		// Animate slider
		if (showSizeSlider) {
			// The percentage is read before the range changes and written back after, so the thumb
			// keeps its place; the value animation then moves it to the stored setting.
			float progress = sizeSlider.getPercentageProgress();
			sizeSlider.setSteps(steps);
			sizeSlider.setMin(min);
			sizeSlider.setMax(max);
			sizeSlider.setPercentageProgress(progress);

			as.playTogether(
					ObjectAnimator.ofFloat(sizeSlider, "value", sizeSlider.getValue(), value),
					ObjectAnimator.ofFloat(sizeSlider, "alpha", sizeSlider.getAlpha(), 1),
					ObjectAnimator.ofFloat(sizeSlider, "translationY", sizeSlider
							.getTranslationY(), 0),
					ObjectAnimator.ofFloat(quickOptionView, "translationY", sizeSlider
							.getTranslationY(), 0)
			);

			// Report the top of the slider as stage overlap
			int[] vector = new int[2];
			sizeSlider.getLocationOnScreen(vector);
			// Subtracting the translation gives the slider's top once the slide-in has settled at
			// translation 0.
			updateStageOverlapping(
					(int) (vector[1] - sizeSlider.getTranslationY()));
		} else {
			as.playTogether(
					ObjectAnimator.ofFloat(sizeSlider, "alpha", sizeSlider.getAlpha(), 0),
					ObjectAnimator.ofFloat(sizeSlider, "translationY", sizeSlider
							.getTranslationY(), sizeSlider.getHeight()),
					ObjectAnimator.ofFloat(quickOptionView, "translationY", sizeSlider
							.getTranslationY(), sizeSlider.getHeight())
			);
			// Reset the stage overlap
			updateStageOverlapping(-1);
		}
		as.addListener(new HidePanelAnimatorListener(sizeSlider));
		as.setInterpolator(new AccelerateDecelerateInterpolator());
		as.setDuration(duration);
		as.start();
	}

	@NonNull
	protected ArrayList<IconItem> createOptionItems() {
		return uiConfig.getOptionList();
	}

	protected ArrayList<IntegerItem> createQuickOptionList() {
		return uiConfig.getQuickOptionList();
	}

	@NonNull
	@Override
	protected Animator createShowAnimator(@NonNull View animationTarget) {
		AnimatorSet as = new AnimatorSet();

		as.playTogether(
				ObjectAnimator.ofFloat(animationTarget, "alpha", 0f, 1f),
				ObjectAnimator.ofFloat(animationTarget, "translationY", optionListView.getHeight(), 0)
		);
		as.addListener(new HidePanelAnimatorListener(animationTarget));

		// Shows at once, with no animation, when the menu's current tool id is the brush tool; any
		// other tool gets a 300 ms slide.
		int duration = "imgly_tool_brush".equals(getStateHandler().getStateModel(UiStateMenu.class)
				.getToolId())
				? 0 : 300;
		as.setDuration(duration);

		return as;
	}

	@NonNull
	@Override
	protected Animator createExitAnimator(@NonNull View animationTarget) {
		AnimatorSet as = new AnimatorSet();

		as.playTogether(
				ObjectAnimator.ofFloat(animationTarget, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(animationTarget, "translationY", 0, optionListView.getHeight())
		);

		as.addListener(new HidePanelAnimatorListener(animationTarget));
		as.setDuration(300);

		return as;
	}

	@Override
	public void onSeekChanged(SeekSlider seekSlider, float value) {
		// With no mode selected, slider moves change no setting.
		switch (mode) {
			case NONE:
				break;
			case SIZE:
				brushSettings.setBrushSize(value);
				updatePreview();

				break;
			case HARDNESS:
				brushSettings.setBrushHardness(value);
				updatePreview();

				break;
		}
	}

	@Override
	public void onSeekStopped(SeekSlider seekSlider, float value) {

	}

	@Override
	protected Class<? extends Settings>[] getHistorySettings() {
		// Local undo and redo cover BrushSettings alone.
		return new Class[]{
				BrushSettings.class
		};
	}

	@Override
	public void onItemClick(@NonNull IntegerItem option) {
		// Ids 1 and 5 open the size and hardness slider and close it on a second tap; 2 and 3 are
		// redo and undo; 4 opens the color panel; 6 resets the brush settings; 7 clears the
		// painting. Each reset is saved as a history step.
		switch (option.getValue()) {
			case 1:
				if (mode == Mode.SIZE) {
					clearSelection();
					return;
				}
				mode = Mode.SIZE;
				break;
			case 2:
				redoLocalState();
				break;
			case 3:
				undoLocalState();
				break;
			case 4:
				openColorMenu();
				mode = Mode.NONE;
				break;
			case 5:
				if (mode == Mode.HARDNESS) {
					clearSelection();
					return;
				}
				mode = Mode.HARDNESS;
				break;
			case 6:
				clearSelection();
				resetBrushState();
				saveLocalState();
				break;
			case 7:
				resetBrush();
				saveLocalState();
				break;
			default:
				break;
		}
		// Undo, redo and the resets also run this, so the slider follows the mode after every
		// click; the toggle-off paths return early because clearSelection already animated.
		animateSlider();
	}

	private enum Mode {
		NONE(0),
		SIZE(1),
		/**
		 * Each value equals the option id of the item that chooses the mode, which is what the
		 * reselect loop in onAttached compares.
		 */
		HARDNESS(5);
		final int value;

		Mode(int id) {
			value = id;
		}
	}

	enum PreviewPopup {
		BRUSH_PREVIEW_POPUP
	}
}
