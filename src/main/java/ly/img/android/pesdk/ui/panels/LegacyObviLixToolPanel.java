/*
 * Text-entry panel that creates or edits a text-design layer from a multi-line EditText and a
 * color list. onAttached loads the text and color from the selected ObviLixLayerSettings, or
 * for a new layer the last color kept in UiStateObviLix. It then fills the color adapter and
 * registers a global layout listener. While attached, onGlobalLayout shifts the main toolbar and
 * the list so they stay inside the visible frame, and sizes the input to the lines that fit. On
 * detach the keyboard is hidden and the color is stored back; unless the detach is immediate,
 * saveText then creates, updates or removes the layer.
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.itemlist.ViewHelper;
import textmeasure.TextMeasurer;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.utils.HidePanelAnimatorListener;
import ly.img.android.pesdk.utils.PointUtils;

import app.obvilix.TextLayoutConfig;

import itemresources.LayoutIds;
import textdesignres.ViewIds;

import uiresources.UiIds;

import transform.RectPool;

public class LegacyObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

  private static final int layoutResId = LayoutIds.ui_text_design_legacy;
  private View attachedView;
  private EditText textInput;
  private TextMeasurer paintHelper;
  private View toolbarView = null;
  private View bottomSpacer = null;
  private View panelView;
  private ObviLixLayerSettings settings;
  /**
   * Holds a color value, not a list position; onAttached matches it against each ColorItem's
   * color value.
   */
  private int selectedId = 0;
  /**
   * Untrimmed text left in the input at the last detach; when non-empty it takes priority over the
   * layer's text on the next attach.
   */
  private String pendingText = "";
  private RecyclerView fontRecycler;
  private ItemAdapter optionAdapter;
  private UiConfigObviLix designConfig;
  private LayerListSettings layerSettings;

  @Keep
  public LegacyObviLixToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    designConfig = stateHandler.getStateModel(UiConfigObviLix.class);
    layerSettings = stateHandler.getStateModel(LayerListSettings.class);
  }


  private void onOptionSelected(ColorItem item) {
    // Only records the color value; the layer receives it when saveText runs during detach.
    selectedId = item.getData().getColor();
  }

  /**
   * Text made only of whitespace removes an existing layer, or does nothing when there is none.
   * Non-blank text either updates the existing layer's text and color and reselects it, or creates
   * a new layer.
   */
  private void saveText(@NonNull String text, int selectedId) {
    if (!text.trim().isEmpty()) {
      if (settings == null) {
        StateHandler stateHandler = getStateHandler();
        UiStateObviLix uiStateObviLix = stateHandler.getStateModel(UiStateObviLix.class);

        // The new layer uses the design id kept in UiStateObviLix, which the option panel's
        // design clicks update.
        ObviLixLayerSettings settings2 = stateHandler.createSettings(ObviLixLayerSettings.class,
            stateHandler.getStateModel(AssetConfig.class).requireAssetById(TextLayoutConfig.class, uiStateObviLix.getSelectedConfigId()));

        settings2.setText(text);
        settings2.setTextColor(selectedId);

        // In canvas edit mode the layer is only added; otherwise it is added, selected and an
        // end-state history step is saved.
        if (stateHandler.getStateModel(CanvasSettings.class).getMoveSpritesWithoutSelection()) {
          layerSettings.addLayer(settings2);

        } else {
          layerSettings.addLayerAndSelect(settings2);
          saveEndState();
        }
      } else {
        settings.setText(text);
        settings.setTextColor(selectedId);
        layerSettings.setSelected(settings);
      }
    } else {
      if (settings != null) {
        layerSettings.removeLayer(settings);
      }
    }
  }

  private void setKeyboardVisible(boolean visible) {
    // Does nothing until onAttached has found the input. Showing requests focus first, because the
    // soft keyboard is shown for the focused view; hiding uses the input's window token.
    if (textInput != null) {
      InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);

      if (visible) {
        textInput.requestFocusFromTouch();
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);

      } else {
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  @Override
  @NonNull
  protected Animator createExitAnimator(@NonNull View rootView) {
    // Fades the whole root out while sliding it down by its own height, over 300 ms.
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f),
        ObjectAnimator.ofFloat(rootView, "translationY", 0, rootView.getHeight())
    );
    set.addListener(new HidePanelAnimatorListener(rootView));
    set.setDuration(300);

    return set;
  }

  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View rootView) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0.0f, 1.0f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0)
    );
    set.addListener(new HidePanelAnimatorListener(panelView));
    set.setDuration(300);
    // onAnimationEnd also runs after a cancel, so the flag set in onAnimationCancel keeps the
    // keyboard hidden when the slide-in was interrupted.
    set.addListener(new Animator.AnimatorListener() {
      boolean keepKeyboardHidden = false;

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        setKeyboardVisible(!keepKeyboardHidden);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        keepKeyboardHidden = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    return set;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  @Override
  protected void onAttached(Context context, @NonNull View rootView) {
    super.onAttached(context, rootView);

    attachedView = rootView;
    toolbarView = rootView.getRootView().findViewById(UiIds.main_toolbar);
    textInput = rootView.findViewById(ViewIds.text_input);
    textInput.setOnEditorActionListener(this);
    panelView = rootView.findViewById(ViewIds.panel_root);
    fontRecycler = rootView.findViewById(ViewIds.style_list);
    bottomSpacer = rootView.findViewById(ViewIds.spacer_view);

    // Five lines is only the starting size; onGlobalLayout later fixes min and max lines to what
    // fits.
    textInput.setSingleLine(false);
    textInput.setLines(5);
    // Replaces any filters set in the layout with the single filter from TextMeasurer.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = TextMeasurer.createLengthFilter();
    textInput.setFilters(filters);

    final String pendingText;
    AbsLayerSettings layerSettings = this.layerSettings.getSelected();
    if (layerSettings instanceof ObviLixLayerSettings) {
      settings = (ObviLixLayerSettings) layerSettings;
      selectedId = settings.getTextColor();
      pendingText = settings.getText();
    } else {
      selectedId = getStateHandler().getStateModel(UiStateObviLix.class).getColor();
      pendingText = "";
    }

    // Example: detaching with "Hello " typed keeps "Hello " in the field, which wins over the
    // layer's stored text on the next attach; an empty field falls back to the layer text, or ""
    // for a new layer.
    String txt = this.pendingText.isEmpty() ? pendingText : this.pendingText;
    textInput.setText(txt);
    textInput.setSelection(textInput.getText().length());
    setLayoutListenerEnabled(true);

    paintHelper = new TextMeasurer();
    // The measuring paint copies the input's typeface and size, so the line height used in
    // onGlobalLayout follows the input's font.
    Paint paint = paintHelper.getPaint();
    paint.setTypeface(textInput.getTypeface());
    paint.setTextSize(textInput.getTextSize());

    optionAdapter = new ItemAdapter();
    optionAdapter.setData(designConfig.getColorList());

    // Preselects and scrolls to the first color item whose value equals selectedId; with no match
    // nothing is selected.
    for (ColorItem item : designConfig.getColorList()) {
      if (item.getData().getColor() == selectedId) {
        optionAdapter.setSelection(item);
        fontRecycler.scrollToPosition(optionAdapter.getItemPosition(item));
        break;
      }
    }

    fontRecycler.setAdapter(optionAdapter);

    optionAdapter.setOnItemClickListener((ItemAdapter.OnItemClickListener<ColorItem>) this::onOptionSelected);
  }

  @Override
  protected int onBeforeDetach(@NonNull View rootView, boolean immediately) {
    super.onBeforeDetach(rootView, immediately);
    // An immediate detach clears the layer selection and, further down, skips saving the text.
    if (immediately) {
      layerSettings.setSelected(null);
    }

    if (panelView != null) {
      // Slides the panel down from its current offset over 300 ms; the returned 300 matches this
      // duration.
      AnimatorSet set = new AnimatorSet();
      set.playTogether(
          ObjectAnimator.ofFloat(panelView, "translationY", panelView.getTranslationY(), panelView.getMeasuredHeight())
      );
      set.addListener(new HidePanelAnimatorListener(rootView));
      set.setDuration(300);
      set.start();
    }

    setLayoutListenerEnabled(false);
    setKeyboardVisible(false);

    // Remembers the color so the next new layer starts with it.
    getStateHandler().getStateModel(UiStateObviLix.class).setTextColor(selectedId);

    if (!immediately && textInput != null) {
      // The text is trimmed before saving, so "  Hi " is stored as "Hi", and an input of only
      // spaces reaches saveText as "".
      saveText(textInput.getText().toString().trim(), selectedId);
    }
    return 300;
  }

  @Override
  protected void onDetached() {
    // Keeps the raw input for the next attach, then resets the main toolbar shift that
    // onGlobalLayout applied.
    pendingText = textInput != null ? textInput.getText().toString() : null;

    View rootView = attachedView != null ? attachedView.getRootView() : null;
    if (rootView != null) {
      rootView = rootView.findViewById(UiIds.main_toolbar);
    }
    if (rootView != null) {
      rootView.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any editor action, such as the keyboard's done key, leaves the current tool; returning true
    // consumes the event.
    getStateHandler().getStateModel(UiStateMenu.class).leaveCurrentTool(false);
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (attachedView != null) {
      // screenRect comes from ViewHelper and is handed back with RectPool.recycle at the end, so
      // it must not be kept beyond this call.
      Rect screenRect = ViewHelper.getVisibleFrame(attachedView.getRootView());

      int[] screenPos = new int[2];
      attachedView.getLocationOnScreen(screenPos);
      if (screenPos[1] < screenRect.top) {
        screenPos[1] += screenRect.top;
      }

      if (textInput != null && toolbarView != null && bottomSpacer != null) {
        // Spacer height is the frame height minus the toolbar height, e.g. 1000 px and 150 px give
        // 850 px.
        int spacerHeight = screenRect.height() - toolbarView.getHeight();
        if (bottomSpacer.getLayoutParams().height != spacerHeight) {
          bottomSpacer.getLayoutParams().height = spacerHeight;
          bottomSpacer.requestLayout();
        }
        bottomSpacer.invalidate();

        float topViewPos = ViewHelper.getTopOnScreen(toolbarView);
        float bottomViewPos = topViewPos + toolbarView.getHeight();
        // When the toolbar's bottom lies below the frame it is shifted up by the overflow, e.g.
        // bottom 1200 and frame bottom 1000 shift it up 200 px; with no overflow the shift is 0.
        final float bottomOutBound = bottomViewPos - screenRect.bottom;
        toolbarView.setTranslationY(-Math.max(0, bottomOutBound));

        PointUtils.excludeRange(screenRect, toolbarView.getTranslationY() + topViewPos, toolbarView.getTranslationY() + bottomViewPos);

        // The same overflow rule is applied to the color list after the toolbar's shifted span has
        // been passed to PointUtils.excludeRange.
        float listTopPos = ViewHelper.getTopOnScreen(fontRecycler);
        float listBottomPos = listTopPos + fontRecycler.getHeight();
        final float bottomOutBoundList = listBottomPos - screenRect.bottom;
        fontRecycler.setTranslationY(-Math.max(0, bottomOutBoundList));

        PointUtils.excludeRange(screenRect, listTopPos + fontRecycler.getTranslationY(), listBottomPos + fontRecycler.getTranslationY());

        // align invisible view under toolbar while keyboard is showing
        float spacerPos = ViewHelper.getTopOnScreen(bottomSpacer);

        // The spacer is pushed below the toolbar only while the toolbar's top lies above the
        // frame's vertical center, and never moved up.
        if (topViewPos < screenRect.centerY()) {
          bottomSpacer.setTranslationY(Math.max(0, bottomViewPos - spacerPos));
        }

        // Lines that fit: (frame height − toolbar height) / line height, at least 1; e.g. (1000 −
        // 150) / 50 gives 17.
        int lineCount = Math.max(1, (int) ((screenRect.height() - toolbarView.getHeight()) / paintHelper.getLineHeight()));

        // Setting line counts causes another layout pass, so they are changed only when the count
        // differs; min and max together fix the input's height.
        if (lineCount != textInput.getMaxLines()) {
          textInput.setMinLines(lineCount);
          textInput.setMaxLines(lineCount);
        }
      }

      RectPool.recycle(screenRect);
    }
  }

  public void setLayoutListenerEnabled(boolean enabled) {
    if (attachedView != null) {
      // Removing first means repeated enabling registers only one listener. Disabling also clears
      // the input and toolbar offsets. Before onAttached sets attachedView, this does nothing.
      attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

      if (enabled) {
        attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);

      } else {
        textInput.setTranslationY(0);

        if (toolbarView != null) {
          toolbarView.setTranslationY(0);
        }
      }
    }
  }
}
