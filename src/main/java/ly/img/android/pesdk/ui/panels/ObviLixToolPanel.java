/*
 * Edits the text of a text design layer in a multi-line field shown together with the soft
 * keyboard. onAttached finds the views, fills the field from text kept at the last detach or from
 * the selected layer, and registers the panel as a global layout listener. From then on
 * onGlobalLayout fits the text area and the overlay into the visible frame above the keyboard. The
 * keyboard opens when the show animation ends. onBeforeDetach slides the container out, stops the
 * listener, hides the keyboard and, when changes is false, passes the trimmed text to applyText,
 * which adds, updates or removes the layer.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.obvilix.TextLayoutConfig;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.utils.PointUtils;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import textdesignres.ViewIds;
import itemresources.LayoutIds;

import app.itemlist.ViewHelper;

import uiresources.UiIds;

import transform.RectPool;

import textmeasure.TextMeasurer;

import app.AppContext;

/**
 * Panel with the text input of a text design layer.
 * It shows the keyboard and resizes the text area to the space left above it.
 */
public class ObviLixToolPanel extends AbstractToolPanel implements
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    //region Attributes
    private static final int layoutResId = LayoutIds.obviLixToolPanel;

    private EditText editText;
    /**
     * Built in onAttached with the field's typeface and text size, so its line height is the
     * field's; onGlobalLayout divides by it.
     */
    private TextMeasurer textMeasurer;
    /**
     * Field text kept by onDetached; when non-empty it wins over the selected layer's text at the
     * next onAttached.
     */
    private String savedText = "";
    private UiStateObviLix uiState;
    private UiConfigObviLix uiConfig;
    private LayerListSettings layerList;
    /**
     * Layer being edited; while it is null, applyText creates a new layer instead of updating one.
     */
    private ObviLixLayerSettings layerSettings;
    private View panelView;
    private View rootView;
    /**
     * Overlay outside this panel that onGlobalLayout lifts above the keyboard and that
     * updateLayoutListener(false) resets.
     */
    private View rootOverlay = null;
    private View textContainer = null;
    //endregion

    //region Lifecycle Events
    @Keep
    public ObviLixToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // Get references to needed state references
        uiConfig = stateHandler.getStateModel(UiConfigObviLix.class);
        uiState = stateHandler.getStateModel(UiStateObviLix.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Text that is blank after trimming removes the edited layer, or does nothing when there is
     * none; other text updates that layer or, without one, creates a layer, so "Hi" with no layer
     * yields a new layer holding "Hi".
     */
    private void applyText(@NonNull String text) {
        if(text.trim().isEmpty()) {
            if (layerSettings != null) {
                layerList.removeLayer(layerSettings);
            }
        } else {
            if (layerSettings == null) {
                Class clazz = ObviLixLayerSettings.class;
                StateHandler stateHandler = getStateHandler();
                // The new layer is built from the TextLayoutConfig whose id UiStateObviLix
                // holds, looked up in AssetConfig.
                UiStateObviLix design = stateHandler.getStateModel(UiStateObviLix.class);
                AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);
                TextLayoutConfig layoutConfig = assetConfig.requireAssetById(TextLayoutConfig.class, design.getSelectedConfigId());
                ObviLixLayerSettings newSettings = (ObviLixLayerSettings) stateHandler.createSettings(clazz, layoutConfig);
                newSettings.setText(text);
                newSettings.setTextColor(getColor());
                // When sprites may move without selection the layer is added plainly; otherwise it
                // is added with history and saveEndState is called right after.
                if (stateHandler.getStateModel(CanvasSettings.class).getMoveSpritesWithoutSelection()) {
                    layerList.addLayer(newSettings);
                } else {
                    layerList.addLayerWithHistory(newSettings);
                    saveEndState();
                }

            } else {
                layerSettings.setText(text);
                layerSettings.setTextColor(getColor());
                layerList.updateLayer(layerSettings);
            }
        }
    }

    @NonNull
    @Override
    protected Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, View.ALPHA, 1F, 0F),
                ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight())
        );
        animatorSet.addListener(new HidePanelAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @NonNull
    @Override
    protected Animator createShowAnimator(@NonNull View view) {
        // Animates this.panelView, the container set in onAttached, rather than the passed view,
        // so onAttached must have run first.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.panelView, View.ALPHA, 0F, 1F),
                ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, this.panelView.getHeight(), 0)
        );

        animatorSet.addListener(new HidePanelAnimatorListener(this.panelView));
        animatorSet.setDuration(300);

        // Show the keyboard once the panel is in place, unless the animation was canceled
        animatorSet.addListener(new Animator.AnimatorListener() {

            // onAnimationEnd also runs after a cancel, so this flag turns that end into hiding the
            // keyboard instead of showing it.
            boolean wasCanceled = false;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setKeyboardVisible(!wasCanceled);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                wasCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return animatorSet;
    }

    protected int getColor() {
        return uiState.getColor();
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);
        rootView = panelView;
        rootOverlay = rootView.getRootView().findViewById(UiIds.overlay);
        editText = panelView.findViewById(ViewIds.textInput);
        editText.setOnEditorActionListener(this);
        this.panelView = panelView.findViewById(ViewIds.panelContainer);
        this.textContainer = panelView.findViewById(ViewIds.textContainer);

        // Multi-line input starting at five lines; onGlobalLayout later sets min and max lines to
        // what fits.
        editText.setSingleLine(false);
        editText.setLines(5);

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = TextMeasurer.createLengthFilter();
        editText.setFilters(filterArray);

        // Get the current selected layerSettings; a previous one is kept if none is selected
        AbsLayerSettings selectedLayer = layerList.getSelected();
        // When the selection is not a text design layer, layerSettings keeps its value from an
        // earlier attach.
        if (selectedLayer instanceof ObviLixLayerSettings) {
            layerSettings = (ObviLixLayerSettings) selectedLayer;
        }

        String text = "";

        if (savedText.isEmpty()) {
            // If we don't have a saved Text from to onDetach we use the text from the sticker
            text = selectedLayer instanceof ObviLixLayerSettings ? layerSettings.getText() : "";
        } else {
            text = savedText;
        }

        editText.setText(text);
        editText.setSelection(editText.getText().length());

        updateLayoutListener(true);

        textMeasurer = new TextMeasurer();
        Paint paint = textMeasurer.getPaint();
        paint.setTypeface(editText.getTypeface());
        paint.setTextSize(editText.getTextSize());
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean changes) {
        // The container slides from its current translation down to its measured height; the
        // parent's duration is ignored and 300 is returned, matching the slide.
        super.onBeforeDetach(panelView, changes);
        if (this.panelView != null) {
            // exit animation of the panel.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, this.panelView.getTranslationY(), this.panelView.getMeasuredHeight())
            );

            animatorSet.addListener(new HidePanelAnimatorListener(panelView));
            animatorSet.setDuration(300);
            animatorSet.start();
        }
        updateLayoutListener(false);
        setKeyboardVisible(false);

        if (!changes && editText != null) {
            applyText(editText.getText().toString().trim());
        }

        return 300;
    }

    @Override
    protected void onDetached() {
        // Save the text before leave
        savedText = editText != null ? editText.getText().toString() : null;

        // The overlay is looked up again from the window root and its translation reset, so it
        // does not stay lifted once the panel is gone.
        View rootView = this.rootView != null ? this.rootView.getRootView() : null;
        View overlay = rootView != null ? rootView.findViewById(UiIds.overlay) : null;

        if (overlay != null) {
            overlay.setTranslationY(0);
        }
    }
    //endregion

    //region GUI Listeners

    /**
     * Gets called when the employ taps on return in the keyboard.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // If he tape ReturnKey on the keyboard go back
        getStateHandler().getStateModel(UiStateMenu.class).leaveCurrentTool(false);
        // Any editor action, whatever its id or key event, leaves the current tool; returning true
        // marks it handled.
        return true;
    }

    /**
     * Gets called to resize the text area to the size of the keyboard.
     */
    @Override
    public void onGlobalLayout() {
        // Called on each layout pass while registered; nothing is done before onAttached sets
        // rootView.
        if (this.rootView == null) {
            return;
        }
        // The Rect comes from ViewHelper and is handed back with RectPool.release at the end, also
        // when the views below are missing.
        Rect rect = ViewHelper.getVisibleFrame(rootView.getRootView());
        int[] position = new int[2];
        rootView.getLocationOnScreen(position);
        if (position[1] < rect.top) {
            position[1] += rect.top;
        }
        if (editText != null && this.rootOverlay != null && textContainer != null) {

            // Set size of the textview so it will not be over the keyboard
            ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
            // Container height is the visible height minus the overlay height; for example, 1200
            // visible and 200 overlay give 1000.
            int newHeight = rect.height() - rootOverlay.getHeight();
            if (layoutParams.height != newHeight) {
                layoutParams.height = newHeight;
                textContainer.setLayoutParams(layoutParams);
            }
            textContainer.invalidate();

            float oldYPosition = ViewHelper.getTopOnScreen(rootOverlay);
            float newYPosition = oldYPosition + rootOverlay.getHeight();

            // An overlay bottom below the visible bottom is lifted by the difference: top 1800,
            // height 200 and visible bottom 1400 give translation -600; a visible bottom gives 0.
            float delta = newYPosition - rect.bottom;
            rootOverlay.setTranslationY(-Math.max(0f, delta));

            PointUtils.excludeRange(rect, oldYPosition + rootOverlay.getTranslationY(), newYPosition + rootOverlay.getTranslationY());

            float containerTop = ViewHelper.getTopOnScreen(this.textContainer);

            // If the bottom Panel is over the middle of the screen move the text view up.
            if (oldYPosition < rect.centerY()) {
                // Runs only when the overlay's untranslated top is above the visible centre; the
                // translation is the overlay bottom minus the container top, never negative, so
                // bottom 500 and top 300 give 200.
                textContainer.setTranslationY(Math.max(0f, newYPosition - containerTop));
            }

            // Lines that fit are the text area height divided by the line height, truncated and at
            // least 1; for example, 1000 / 60 gives 16.
            int lineCount = Math.max(1, (int) ((rect.height() - rootOverlay.getHeight()) / textMeasurer
                    .getLineHeight()));
            // Min and max are set to the same count, and only when it changed, so the field is
            // fixed at that many lines and left alone on unchanged passes.
            if (lineCount != editText.getMaxLines()) {
                editText.setMinLines(lineCount);
                editText.setMaxLines(lineCount);
            }
        }
        RectPool.release(rect);
    }

    //endregion

    /**
     * Add or remove the globalLayout listener.
     * because of this the TextView gets resized if the Keyboard opens.
     *
     * @param enable you want to enable or disable the listener
     */
    public void updateLayoutListener(boolean enable) {
        // Removing first keeps repeated enables from adding the listener twice; disabling also
        // zeroes the field's and the overlay's translation. Nothing happens before onAttached sets
        // rootView.
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (enable) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                editText.setTranslationY(0f);
                if (rootOverlay != null) {
                    rootOverlay.setTranslationY(0f);
                }
            }
        }
    }

    //region KeyBoard
    private void setKeyboardVisible(boolean visible) {
        // Does nothing before onAttached sets editText; showing first requests focus from touch
        // for the field, and hiding uses the field's window token.
        if (editText != null) {
            InputMethodManager mgr =
                    (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                editText.requestFocusFromTouch();
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
    //endregion
}
