/*
 * Edits the text of a plain text layer in a multi-line field shown with the soft keyboard, and
 * while registered keeps the field clear of the keyboard through onGlobalLayout. onAttached
 * remembers the selected layer's TextStyleConfig in textConfig and hasConfig, and fills the field
 * from text kept at the last detach or from that config. On a detach without changes, applyText
 * removes the layer for blank text, edits textConfig in place, or builds a new config and layer
 * from UiStateText. The keyboard opens at the end of the show animation and closes in
 * onBeforeDetach.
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

import ly.img.android.pesdk.backend.layer.FlipTransformTargetB;
import ly.img.android.pesdk.backend.model.config.FontConfig;
import ly.img.android.pesdk.backend.model.config.TextStyleConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.PointUtils;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;

import texttool.PanelViewIds;
import itemresources.LayoutIds;

import app.itemlist.ViewHelper;

import uiresources.UiIds;

import transform.RectPool;

import textmeasure.TextMeasurer;

import app.AppContext;

/**
 * Panel with the text input of a text layer.
 * It shows the keyboard and resizes the text area to the space left above it.
 */
public class TextToolPanel extends AbstractToolPanel implements
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    //region Attributes
    private static final int layoutResId = LayoutIds.textToolPanel;

    private EditText editText;
    private TextMeasurer textMeasurer;
    /**
     * Set in onAttached from whether textConfig is non-null; applyText edits the config in place
     * only when this is true.
     */
    private boolean hasConfig = false;
    /**
     * Field text kept by onDetached; when non-empty it fills the field at the next onAttached
     * instead of the config's text.
     */
    private String lastText = "";
    /**
     * Style config used by applyText; onAttached replaces it only when a text layer is selected,
     * so otherwise the value from an earlier attach, or from a layer applyText created, stays.
     */
    private TextStyleConfig textConfig;
    private UiConfigText uiConfig;
    private AssetConfig assetConfig;
    private LayerListSettings layerList;
    private View panelView;
    private View rootView;
    private View textContainer = null;
    /**
     * Holds the window's root view itself; overlayView is the overlay found inside it.
     */
    private View rootOverlay = null;
    private View overlayView = null;
    //endregion

    //region Lifecycle Events
    @Keep
    public TextToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        // Get references to needed state references
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Selected layer if it is a text layer, else null; applyText calls it at detach time, so it
     * sees the selection current then.
     */
    private TextLayerSettings getTextLayerSettings() {
        AbsLayerSettings selectedLayer = layerList.getSelected();
        if (selectedLayer instanceof TextLayerSettings) {
            return (TextLayerSettings) selectedLayer;
        }
        return null;
    }

    @NonNull
    @Override
    protected Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight())
        );
        animatorSet.addListener(new HidePanelAnimatorListener(panelView));
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @NonNull
    @Override
    protected Animator createShowAnimator(@NonNull View view) {
        // Targets this.panelView from onAttached, not the passed view, so onAttached must have run
        // before.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.panelView, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, this.panelView.getHeight(), 0)
        );

        animatorSet.addListener(new HidePanelAnimatorListener(this.panelView));
        animatorSet.setDuration(300);

        // Show the keyboard once the panel is in place, unless the animation was canceled
        animatorSet.addListener(new Animator.AnimatorListener() {

            // Since onAnimationEnd also follows a cancel, this flag makes a canceled show hide the
            // keyboard rather than open it.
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

    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        this.rootView = panelView;
        this.rootOverlay = this.rootView.getRootView();
        this.overlayView = this.rootOverlay.findViewById(UiIds.overlay);
        this.editText = panelView.findViewById(PanelViewIds.textInput);
        this.editText.setOnEditorActionListener(this);
        this.panelView = panelView.findViewById(PanelViewIds.panelContainer);
        this.textContainer = panelView.findViewById(PanelViewIds.textContainer);

        // Get the current selected layerSettings
        TextLayerSettings selectedLayerSettings = getTextLayerSettings();

        if (selectedLayerSettings != null) {
            this.textConfig = selectedLayerSettings.getStickerConfig();
        }

        // hasConfig also becomes true when no layer is selected but textConfig still holds an
        // earlier config.
        this.hasConfig = this.textConfig != null;

        String text = "";

        if (this.lastText.isEmpty()) {
            // If we don't have a saved Text from to onPause we use the text from the sticker
            text = this.textConfig != null ? this.textConfig.getText() : "";
        } else {
            text = this.lastText;
        }

        this.editText.setText(text);
        // Multi-line input starting at five lines; onGlobalLayout later fixes the line count to
        // what fits.
        this.editText.setSingleLine(false);
        this.editText.setLines(5);
        this.editText.setSelection(editText.getText().length());

        // The length filter is set unless the static flag FlipTransformTargetB.skipTextInputFilter
        // is true; in that case the field keeps its current filters.
        if (!FlipTransformTargetB.skipTextInputFilter) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = TextMeasurer.createLengthFilter();
            this.editText.setFilters(filterArray);
        }

        updateLayoutListener(true);

        // The paint takes the field's typeface and size, so getLineHeight equals the field's line
        // height used in onGlobalLayout.
        textMeasurer = new TextMeasurer();
        Paint paint = textMeasurer.getPaint();
        paint.setTypeface(editText.getTypeface());
        paint.setTextSize(editText.getTextSize());
    }

    @Override
    protected int onBeforeDetach(@NonNull View panelView, boolean changes) {
        // The container slides down from its current translation to its measured height; 300 is
        // returned regardless of the parent's duration, matching the slide.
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
        this.updateLayoutListener(false);
        setKeyboardVisible(false);

        if (!changes && this.editText != null) {
            this.applyText(this.editText.getText().toString().trim());
        }

        return 300;
    }

    @Override
    protected void onDetached() {
        // Save the text before leave
        this.lastText = this.editText != null ? this.editText.getText().toString() : null;

        // rootOverlay and overlayView are refreshed from the window root so the overlay's
        // translation can be reset after the panel leaves.
        View rootView = this.rootView != null ? this.rootView.getRootView() : null;
        this.rootOverlay = rootView;
        this.overlayView = rootView != null ? rootView.findViewById(UiIds.overlay) : null;

        if (this.overlayView != null) {
            this.overlayView.setTranslationY(0);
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
        return true;
    }


    /**
     * Gets called to resize the text area to the size of the keyboard.
     */
    @Override
    public void onGlobalLayout() {
        if (this.rootView == null) {
            return;
        }
        // The pooled Rect is handed back with RectPool.release at the end, on every path after
        // this line.
        Rect rect = ViewHelper.getVisibleFrame(this.rootView.getRootView());
        int[] position = new int[2];
        this.rootView.getLocationOnScreen(position);
        if (position[1] < rect.top) {
            position[1] += rect.top;
        }

        if (this.editText != null && this.overlayView != null && this.textContainer != null) {

            // Set size of the textview so it will not be over the keyboard
            ViewGroup.LayoutParams layoutParams = this.textContainer.getLayoutParams();
            // Text area height is the visible height minus the overlay height; for example, 1600
            // visible and 250 overlay give 1350.
            int newHeight = rect.height() - this.overlayView.getHeight();
            if (layoutParams.height != newHeight) {
                layoutParams.height = newHeight;
                this.textContainer.setLayoutParams(layoutParams);
            }
            this.textContainer.invalidate();

            float oldYPosition = ViewHelper.getTopOnScreen(this.overlayView);
            float newYPosition = oldYPosition + this.overlayView.getHeight();

            // An overlay bottom below the visible bottom is lifted by the difference: top 2000,
            // height 250 and visible bottom 1500 give delta 750 and translation -750; when the
            // bottom is visible the translation is 0.
            float delta = newYPosition - rect.bottom;
            this.overlayView.setTranslationY(-Math.max(0f, delta));

            PointUtils.excludeRange(rect, oldYPosition + this.overlayView.getTranslationY(),
                    newYPosition + this.overlayView.getTranslationY());

            float containerTop = ViewHelper.getTopOnScreen(this.textContainer);

            // If the bottom Panel is over the middle of the screen move the text view up.
            if (oldYPosition < rect.centerY()) {
                // Moves the container down by the overlay bottom minus its own top, never
                // negative, and only when the overlay's untranslated top is above the visible
                // centre; for example, bottom 600 and top 400 give 200.
                this.textContainer.setTranslationY(Math.max(0f, newYPosition - containerTop));
            }

            // Lines that fit are the text area height over the line height, truncated and at least
            // 1; for example, 1350 / 45 gives 30.
            int lineCount = Math.max(1,
                    (int) ((rect.height() - this.overlayView.getHeight()) / this.textMeasurer.getLineHeight()));
            // Setting min and max together pins the field to that many lines, and this is done
            // only when the count changed.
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
        // Removing before adding keeps the listener registered at most once; disabling zeroes the
        // field's and the overlay's translation. Nothing happens before rootView is set.
        if (this.rootView != null) {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (enable) {
                this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                editText.setTranslationY(0f);
                if (this.overlayView != null) {
                    this.overlayView.setTranslationY(0f);
                }
            }
        }
    }

    //region Apply Text

    public void applyText(@NonNull String text) {
        // Blank text after trimming removes the selected text layer if there is one. Other text
        // goes into textConfig when hasConfig is set; otherwise a new config and layer are built.
        TextLayerSettings textLayerSettings = getTextLayerSettings();
        if (text.trim().isEmpty()) {
            if (textLayerSettings != null) {
                layerList.removeLayer(textLayerSettings);
            }
        } else {
            // If we already have a configuration no need to create a new one
            if (this.hasConfig && this.textConfig != null) {
                // The config is changed in place, and resetConfig on the selected layer makes the
                // layer take the change; with no text layer selected, only the config changes.
                this.textConfig.setText(text);
                if (textLayerSettings != null) {
                    textLayerSettings.resetConfig();
                }
            } else {
                StateHandler stateHandler = getStateHandler();
                // create and insert the sticker
                UiStateText state = stateHandler.getStateModel(UiStateText.class);
                // The new config takes align, size and spacing from UiStateText and the font from
                // AssetConfig by the font id that TextFontOptionToolPanel stores; it stays in
                // textConfig for later attaches.
                this.textConfig = new TextStyleConfig(text, state.getAlign(),
                        assetConfig.requireAssetById(FontConfig.class, state.getFontId()), state.getSize(), state.getSpacing());
                TextLayerSettings newSettings = stateHandler.createSettings(TextLayerSettings.class, this.textConfig);
                if (stateHandler.getStateModel(CanvasSettings.class).getMoveSpritesWithoutSelection()) {
                    layerList.addLayer(newSettings);
                } else {
                    layerList.addLayerWithHistory(newSettings);
                    saveEndState();
                }
            }
        }
    }
    //endregion

    //region KeyBoard

    public void setKeyboardVisible(boolean visible) {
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
