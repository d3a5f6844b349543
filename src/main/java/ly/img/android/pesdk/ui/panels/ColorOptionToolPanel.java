/*
 * Shows a list of colors above a color picker that slides in and out; subclasses supply the color
 * list and where the color is read from and stored. A tap on a list item writes its color through
 * setColor, syncs the picker and scrolls the list to it, and a second tap on the same item shows
 * or hides the picker. A pipette item switches on the shared ColorPipetteState, but only while the
 * picker is hidden, and the pipette is switched off when the panel begins to close.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import uiresources.UiIds;
import common.ItemDefaults;

/**
 * Panel to choose a color
 */
@Keep
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements ItemAdapter.OnItemClickListener<ColorItem>, ColorPickerView.OnColorSelectionListener {
    private static final int LAYOUT = ItemDefaults.colorOptionPanel;
    private final ColorPipetteState colorPipetteState;
    /**
     * The last tapped item; null until the first tap, so the first tap never toggles the picker.
     */
    private ColorItem currentColorConfig = null;
    private HorizontalListView listView;
    private ColorPickerView colorPicker;
    private ItemAdapter listAdapter;
    /**
     * Flipped only by toggleColorPicker; it also decides whether a pipette tap turns the pipette
     * on.
     */
    private boolean colorPickerIsVisible = false;

    @Keep
    public ColorOptionToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, @NonNull View v) {
        super.onAttached(context, v);
        listView = v.findViewById(UiIds.optionList);
        colorPicker = v.findViewById(UiIds.colorPicker);

        // Setup the colorPicker
        if (colorPicker != null) {
            // Starts below its own height and GONE; toggleColorPicker shows it and slides it up.
            colorPicker.setTranslationY(colorPicker.getHeight());
            colorPicker.setVisibility(View.GONE);
            colorPicker.setListener(this);
        }

        // Setup the colorList
        if (listView != null) {
            listAdapter = new ItemAdapter();
            listAdapter.setData(getColorList());
            listAdapter.setOnItemClickListener(this);
            listView.setAdapter(listAdapter);
            // Marks the list item that matches the current color when the panel opens.
            setSelection();
        }
    }

    @Override
    protected int onBeforeDetach(@NonNull View animationTarget, boolean willDetach) {
        // The pipette is switched off before the exit animation, so it never outlives the panel.
        colorPipetteState.setPipetteActive(false);
        return super.onBeforeDetach(animationTarget, willDetach);
    }

    @Override
    protected void onDetached() {

    }

    /**
     * Set the color of the color option
     *
     * @param color int
     */
    public abstract void setColor(int color);

    /**
     * Get the color changed event from the color picker
     *
     * @param color int
     */
    @Override
    public void onColorPickerSelection(int color) {
        // Picker changes only call setColor; the list selection stays as it was.
        setColor(color);
    }

    @NonNull
    @Override
    protected Animator createShowAnimator(@NonNull View animationTarget) {
        AnimatorSet as = new AnimatorSet();

        as.playTogether(
                ObjectAnimator.ofFloat(animationTarget, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(animationTarget, "translationY", listView.getHeight(), 0)
        );
        as.addListener(new HidePanelAnimatorListener(animationTarget));

        int duration = 300;
        as.setDuration(duration);

        return as;
    }

    @NonNull
    @Override
    protected Animator createExitAnimator(@NonNull View animationTarget) {
        AnimatorSet as = new AnimatorSet();

        as.playTogether(
                ObjectAnimator.ofFloat(animationTarget, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(animationTarget, "translationY", 0, listView.getHeight())
        );

        as.addListener(new HidePanelAnimatorListener(animationTarget));
        as.setDuration(300);

        return as;
    }

    /**
     * Set the color picked by the color pipette, if it has one.
     */
    protected void setPipetteColor() {
        if (colorPipetteState.hasColor()) {
            // Leaves the color unchanged when the pipette has no color yet.
            setColor(colorPipetteState.getPipetteColor());
        }
    }

    /**
     * Get the ColorList to show in the listView.
     *
     * @return ArrayList
     */
    public abstract ArrayList<ColorItem> getColorList();

    /**
     * Calls setColor in the implemented panel to set the new color to the engine
     * Color selection from colorList and colorPicker as well as pipet tool will call setColor too.
     *
     * @param option a color or item or representing object
     */
    @Override
    public void onItemClick(@NonNull ColorItem option) {
        // Compared before currentColorConfig is replaced, so only a second tap on the same item
        // toggles the picker.
        if (option.equals(currentColorConfig)) {
            toggleColorPicker();
        }

        int optionColor = option.getData().getColor();
        currentColorConfig = option;
        setColor(optionColor);
        // The picker is synced on every tap, so opening it later shows the color already chosen.
        colorPicker.setSelectedColor(optionColor);
        listView.scrollToItem(option);

        // While the picker is visible, a pipette tap sets its color but leaves the pipette off.
        if (option instanceof ColorPipetteItem && !colorPickerIsVisible) {

            ColorPipetteItem colorPickerItem = (ColorPipetteItem) option;
            if (colorPickerItem.hasPosition()) {
                // A stored position lets the pipette sample that same spot again at once.
                colorPipetteState.setPosition(colorPickerItem.getPositionX(), colorPickerItem.getPositionY());
                colorPipetteState.notifyPositionChanged();
            }

            colorPipetteState.setPipetteActive(true);
        } else {

            colorPipetteState.setPipetteActive(false);
        }

    }

    /**
     * Set the selected item in the listAdapter.
     */
    private void setSelection() {
        int color = getColor();
        boolean setSelection = false;
        for (ColorItem item : getColorList()) {
            // Pipette items are skipped, because their color comes from the image and not from a
            // fixed list entry; with no match the selection is cleared.
            if (item.getData().getColor() == color && !(item instanceof ColorPipetteItem)) {
                setSelection = true;
                listAdapter.setSelection(item);
                listView.scrollToItem(item);
                break;
            }
        }
        if (!setSelection) {
            listAdapter.setSelection(null);
        }
    }

    /**
     * Show / Hide colorPicker
     */
    private void toggleColorPicker() {
        colorPickerIsVisible = !colorPickerIsVisible;

        AnimatorSet as = new AnimatorSet();
        if (colorPickerIsVisible) {
            // Pipette and picker are never active together: showing the picker turns the pipette
            // off, hiding it turns the pipette back on.
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setPipetteActive(false);
            }

            as.playTogether(
                    ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(), 0)
            );

        } else {
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setPipetteActive(true);
            }

            as.playTogether(
                    ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(), colorPicker.getHeight())
            );

            // GONE is set only after the slide-down ends, so the picker stays visible while it
            // moves.
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    colorPicker.setVisibility(View.GONE);
                }
            });
        }
        // Set VISIBLE on both paths so either slide can be seen; the end listener above hides it
        // after a slide-down.
        colorPicker.setVisibility(View.VISIBLE);
        as.setDuration(300);
        as.start();
    }

    /**
     * The color to set the value from.
     * Will set the selectedItem in the list and the colorPicker view
     *
     * @return int
     */
    public abstract int getColor();
}
