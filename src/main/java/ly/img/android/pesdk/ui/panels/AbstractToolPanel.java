/*
 * Base panel for the photo editor that owns a bottom-aligned ToolView, inflates its layout
 * asynchronously, animates it in and out, and ties its changes into HistoryState. The order is
 * fixed: attach adds the ToolView. When inflation finishes, preAttach, onAttached,
 * saveInitialState and refresh run in a posted callback, then the show animator starts. detach
 * runs onBeforeDetach, which saves or reverts history and starts the exit animator, and removes
 * the view once that animation's duration has passed. Each panel's history level is derived from
 * the previous panel on the UiStateMenu tool stack, so nested panels snapshot at increasing
 * levels.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import config.ConfigOption;
import app.export.LicenseUtils;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.BaseActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The base of all editor panels
 */
public abstract class AbstractToolPanel {
  /** The constant USE_PARENT_HISTORY is used to apply the history level of the parent panel */
  protected static final int USE_PARENT_HISTORY = -1;
  /**
   * The constant HIGHER_THEN_CHILD_HISTORY is used to apply the history level of the parent panel
   * + 1
   */
  protected static final int HIGHER_THEN_CHILD_HISTORY = -2;
  /**
   * Duration in milliseconds that subclasses pass to setDuration on their show and exit animators.
   */
  protected static final int ANIMATION_DURATION = 300;
  /**
   * Never null after construction, because a null from getHistorySettings becomes an empty array;
   * it is passed as-is to every HistoryState save, saveBefore and undo call.
   */
  protected final Class<? extends Settings<?>>[] historySettings;
  protected ToolView toolView;
  protected ViewGroup parentView;
  /**
   * Set during field initialisation from the overridable getHistoryLevel. When it equals
   * USE_PARENT_HISTORY, saveInitialState, saveEndState, revertToInitialState and resetLevelHistory
   * all skip their history work.
   */
  protected int toolHistoryLevel = getHistoryLevel();
  protected float uiDensity;
  private EditorShowState showState;
  private final StateHandler stateHandler;
  private boolean isActivated = false;
  /**
   * Sentinel for "not computed yet". Any negative value makes calculatedHistoryLevel derive the
   * level again.
   */
  private int calculatedHistoryLevel = -999;
  /**
   * Shared by the show and exit animations, so starting one can cancel whichever is still running.
   */
  private Animator currentAnimator;
  /**
   * Set true only inside the posted attach callback, after onAttached and saveInitialState have
   * run. Cleared by onBeforeDetach, so the exit animator is only built for a panel whose views
   * were bound.
   */
  private boolean isInitiated = false;

  @Keep
  public AbstractToolPanel(@NonNull StateHandler stateHandler) {
    super();
    this.stateHandler = stateHandler;
    this.showState = stateHandler.getStateModel(EditorShowState.class);
    final Class[] historySettings = getHistorySettings();
    if (historySettings != null) {
      this.historySettings = historySettings;
    } else {
      this.historySettings = new Class[0];
    }
  }

  /**
   * Resolves the relative constants against the tool stack and caches the result. For example,
   * with the default HIGHER_THEN_CHILD_HISTORY and a previous panel at level 1, this gives 2; a
   * panel with no previous entry gets 0 + 1 = 1.
   */
  protected int calculatedHistoryLevel() {
    if (calculatedHistoryLevel < 0) {
      int localHistoryLevel = getHistoryLevel();
      switch (localHistoryLevel) {
        case HIGHER_THEN_CHILD_HISTORY:
          calculatedHistoryLevel = parentHistoryLevel() + 1;
          break;
        case USE_PARENT_HISTORY:
          calculatedHistoryLevel = parentHistoryLevel();
          break;
        default:
          // A non-negative level from getHistoryLevel is returned directly and never cached, so it
          // is read again on every call.
          return localHistoryLevel;
      }
    }
    return calculatedHistoryLevel;
  }

  /**
   * Recurses through previous tool entries until one has a fixed or cached level. Returns 0 when
   * this panel has no predecessor on the stack.
   */
  private int parentHistoryLevel() {
    UiStateMenu.ToolStackEntry previousToolEntry =
      stateHandler.getStateModel(UiStateMenu.class).getPreviousToolEntry(this);
    if (previousToolEntry != null) {
      return previousToolEntry.panel.calculatedHistoryLevel();
    }
    return 0;
  }

  /**
   * <p>Returns the required feature.</p>
   *
   * <p>This is used to check whether the panel is allowed by the license
   * <code>(if feature() doesn't return null)</code>.
   * </p>
   *
   * @return The required feature
   */
  public ConfigOption feature() {
    return null;
  }

  /**
   * Checks the license for the required feature.
   *
   * @return have permission to display and use the panel.
   */
  public final boolean allowedByLicense() {
    // A null feature means no license requirement, so every such panel is allowed.
    if (feature() == null) {
      return true;
    }
    return stateHandler.hasFeatureLicense(feature());
  }

  /**
   * Callback after the panel layout has been inflated and added, before the show animation.
   *
   * @param context The current context
   * @param view    The root view of the panel.
   */
  protected void onAttached(Context context, @NonNull View view) {

  }

  /**
   * Called before the inflated layout is added and before onAttached gets called.
   *
   * @param context The current context
   * @param view    The root view of the panel.
   */
  protected void preAttach(Context context, @NonNull View view) {
  }

  /**
   * Hook to do something post detached.
   */
  public void onDetach() {
  }

  /**
   * This indicate that is currently not possible to deactivated the panel.
   *
   * @return whether or not can detach the panel.
   */
  public boolean canDetach() {
    return true;
  }

  /**
   * Is called when a canceable panel is trying to be closed.
   *
   * @param hasChanges has the panel changes?
   */
  public void onDetachPrevented(Boolean hasChanges) {
  }

  /**
   * is called after the panel view is detached from the window to free the resources.
   */
  protected abstract void onDetached();

  /**
   * Defines the hole history settings as set for this panel.
   *
   * @return The Settings classes that influence this panel.
   */
  protected Class[] getHistorySettings() {
    return new Class[0];
  }

  protected int getHistoryLevel() {
    return HIGHER_THEN_CHILD_HISTORY;
  }

  protected abstract int getLayoutResource();

  /**
   * Callback for the 'show animation'.
   *
   * @param view The holder view which should be animated
   * @return A animator that animates the view
   */
  @NonNull
  protected abstract Animator createShowAnimator(@NonNull View view);

  /**
   * Callback for the 'hide animation'.
   *
   * @param view The holder view which should be animated
   * @return A animator that animates the view
   */
  @NonNull
  protected abstract Animator createExitAnimator(@NonNull View view);

  /**
   * Saves the state of the {@link #getHistorySettings()} settings when the panel gets attached.
   */
  protected void saveInitialState() {
    if (this.toolHistoryLevel != USE_PARENT_HISTORY) {
      int historyLevel = calculatedHistoryLevel();
      // Levels below 1 are skipped because the snapshot before this panel lives at historyLevel -
      // 1. For example, level 2 saves the before-state into 1 and the current state into 2.
      if (historyLevel >= 1) {
        HistoryState historyState = getHistoryState();
        historyState.saveBefore(historyLevel - 1, historySettings);
        historyState.saveAt(historyLevel, historySettings);
      }
    }
  }

  /**
   * Saves the current state to the level below the history level of this panel.
   */
  protected void saveEndState() {
    // Unlike saveInitialState, this stores only into the level below this panel, so accepting the
    // panel commits its changes to the parent's snapshot.
    if (historySettings == null) {
      return;
    }
    if (this.toolHistoryLevel != USE_PARENT_HISTORY) {
      int historyLevel = calculatedHistoryLevel();
      if (historyLevel >= 1) {
        getHistoryState().save(historyLevel - 1, historySettings);
      }
    }
  }

  /**
   * Save the current state to the snapshot of the history level of this panel.
   */
  public void saveLocalState() {
    // Stores at this panel's own level without checking USE_PARENT_HISTORY or the level being at
    // least 1. The adjustment panel calls it after each slider drag.
    getHistoryState().save(calculatedHistoryLevel(), historySettings);
  }

  /**
   * change the current snapshot to a lower level.
   */
  public void undoLocalState() {
    final int newLevel = calculatedHistoryLevel();

    HistoryState historyState = getHistoryState();
    // The undo runs first, and only then does this panel's level become the current history level.
    historyState.undo(newLevel, historySettings);
    historyState.setCurrentLevel(newLevel);
  }

  /**
   * change the current snapshot to a higher level.
   */
  public void redoLocalState() {
    final int newLevel = calculatedHistoryLevel();
    getHistoryState().redo(newLevel);
  }

  /**
   * sets a adopted stage height when the panel is fully displayed so the statusBar and controllers
   * has an offset to see and perform their functions.
   */
  public void updateStageOverlapping(int statusHeight) {
    // Guarded because showState is looked up once in the constructor. Callers pass -1 when nothing
    // should overlap the stage, as onBeforeDetach does.
    if (showState != null) {
      showState.setOverlapping(statusHeight);
    }
  }

  /**
   * Called after the panel is attached to display the current state.
   */
  public void refresh() {
  }

  /**
   * Returns the editor activity of the panel view.
   *
   * @return The PESdk activity
   */
  public BaseActivity getActivity() {
    // The cast only holds while toolView exists and its context is a BaseActivity. After the
    // view has detached, toolView is null and this call fails.
    return (BaseActivity) toolView.getContext();
  }

  /**
   * Get the configuration from the state handler.
   *
   * @return The asset configuration.
   * @see AssetConfig
   */
  public AssetConfig getConfig() {
    return stateHandler.getStateModel(AssetConfig.class);
  }

  /**
   * Returns the fragment manager of the editor activity.
   *
   * @return The support fragment manager
   */
  public FragmentManager getSupportFragmentManager() {
    return getActivity().getSupportFragmentManager();
  }

  /**
   * @return <code>true</code> if the panel can be canceled.
   */
  public boolean isCancelable() {
    return true;
  }

  /**
   * @return <code>true</code> if the panel can be accepted.
   */
  public boolean isAcceptable() {
    return true;
  }


  @Override
  public String toString() {
    return getClass().getName();
  }

  /**
   * Returns the internal StateHandler,
   *
   * @return the current StateHandler
   */
  public StateHandler getStateHandler() {
    return stateHandler;
  }

  /**
   * Indicated if the panel has an active {@link View} within that active {@link RelativeLayout} .
   *
   * @return true if attached and running otherwise false.
   */
  public boolean isAttached() {
    // isActivated flips at the start of attach and detach, so this turns false as soon as detach
    // begins, even while the exit animation is still running.
    return toolView != null && isActivated;
  }

  /**
   * Indicate if the panel is initiated and ready to show and use.
   *
   * @return true if it has a view and has been initialized.
   * @deprecated Better use isInitiated()
   */
  @Deprecated
  public boolean isInited() {
    return isInitiated();
  }

  public boolean isInitiated() {
    return toolView != null && isInitiated;
  }

  public boolean isReady() {
    return isAttached() && isInitiated();
  }

  /**
   * Create the view and attache it to the parent view.
   *
   * @param parent the root view within all panel should init.
   */
  public final View attach(@NonNull ViewGroup parent) {
    // A missing license only shows the missing-feature notice. Attaching still continues.
    if (!allowedByLicense()) {
      LicenseUtils.showMissingFeature(feature());
    }

    this.uiDensity = parent.getResources().getDisplayMetrics().density;
    isActivated = true;
    parentView = parent;
    // The ToolView is created once and reused on later attaches until onDetachedFromWindow or the
    // delayed detach clears the reference. It spans the full width and is aligned to the parent's
    // bottom.
    ToolView localToolView = toolView;
    if (localToolView == null) {
      localToolView = new ToolView(this, parent.getContext(), getLayoutResource());
      this.toolView = localToolView;
      RelativeLayout.LayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      marginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      localToolView.setLayoutParams(marginLayoutParams);
    }

    // An Android view can have only one parent, so the reused view is taken out of its old
    // container before addView.
    if (localToolView.getParent() instanceof ViewGroup) {
      ((ViewGroup) localToolView.getParent()).removeView(localToolView);
    }
    parent.addView(localToolView);
    // Kept invisible until the posted attach callback runs the show animation.
    localToolView.setVisibility(View.INVISIBLE);
    return localToolView;
  }

  /**
   * <p>This is called after the panel layout has been inflated. It is executed after the view
   * is laid out.
   * </p>
   * <p>In the callback <code>onAttached</code>, the initial state is saved and <code>refresh</code>
   * is called to display the initiated state. Afterwards the show animation is started.
   * </p>
   *
   * @param context      the activity context
   * @param panel_layout the layout of panel which is currently on layout.
   */
  protected final void callAttached(final Context context, @NonNull final View panel_layout) {
    // Posting defers the setup until after the current layout pass, so subclasses can read
    // measured sizes in onAttached.
    panel_layout.post(new Runnable() {
      @Override
      public void run() {
        // GONE hides the panel while onAttached binds views and refresh fills them in.
        panel_layout.setVisibility(View.GONE);

        onAttached(context, panel_layout);
        saveInitialState();

        isInitiated = true;
        AbstractToolPanel.this.refresh();

        // A second post lets refresh's changes be laid out before the show animator reads view
        // heights.
        panel_layout.post(new Runnable() {
          @Override
          public void run() {
            // Cancels a leftover exit or show animation so two animators never drive the view at
            // once.
            if (currentAnimator != null) {
              currentAnimator.cancel();
            }

            panel_layout.setVisibility(View.VISIBLE);
            currentAnimator = createShowAnimator(panel_layout);
            currentAnimator.start();

            // The panel registers as active only after its show animation has started, and detach
            // unregisters it.
            if (stateHandler != null) {
              stateHandler.addActivePanel(AbstractToolPanel.this);
            }
          }
        });
      }
    });
  }

  /**
   * Make this object.equals() able.
   *
   * @param o another panel object
   * @return true if both are equal
   */
  @Override
  public boolean equals(Object o) {
    // Equality depends only on the runtime class, so any two instances of the same panel class are
    // equal and share one hash code.
    return o != null && getClass() == o.getClass();
  }

  /**
   * @return the panel.hashCode()
   */
  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  /**
   * @return the View that is represented by this Panel.
   */
  public View getPanelView() {
    return toolView;
  }

  /**
   * Detach the current panel.
   *
   * @param cancel if true the changes are reverted.
   */
  public final void detach(final boolean cancel) {
    // Does nothing when the panel is not attached, so calling detach twice does not save or revert
    // history twice.
    if (isAttached()) {
      if (stateHandler != null) {
        stateHandler.removeActivePanel(this);
      }
      isActivated = false;
      final View toolViewLocal = toolView;
      if (parentView != null) {
        // The delay is the exit animator's duration returned by onBeforeDetach, so the view is
        // removed only after it has animated out. onBeforeDetach runs only when parentView is set.
        toolViewLocal.postDelayed(new Runnable() {
          @Override
          public void run() {
            // When attach has run again during the delay, isActivated is true and the reused view
            // stays in place with its references.
            if (!isActivated) {
              if (parentView != null) {
                parentView.removeView(toolView);
              }
              parentView = null;
              toolView = null;
            }
          }
        }, onBeforeDetach(toolViewLocal, cancel));
      }
      // Runs right away, before the delayed removal of the view.
      onDetach();
    }
  }

  /**
   * On accept, the end state is saved to the parent level; on cancel, history is reverted to this
   * panel's level. Undo and redo levels are then reset, and the stage overlap is cleared. Returns
   * how long the caller should wait before removing the view.
   */
  protected int onBeforeDetach(@NonNull View view, boolean cancel) {
    if (!cancel) {
      saveEndState();
    } else {
      revertChanges();
    }
    resetLevelHistory();
    updateStageOverlapping(-1);

    if (currentAnimator != null) {
      currentAnimator.cancel();
    }

    // The exit animator is only made for an initiated panel. An exception from createExitAnimator,
    // or from starting it, is printed and the detach goes on.
    if (isInitiated) {
      try {
        currentAnimator = createExitAnimator(view);
        currentAnimator.start();

      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    isInitiated = false;

    // Returns the duration of currentAnimator truncated to int, or 0 when no animator was ever
    // created.
    return currentAnimator != null ? (int) currentAnimator.getDuration() : 0;
  }

  /**
   * Reverts the changes of this panel.
   */
  public void revertChanges() {
    revertToInitialState();
  }

  /**
   * Reverts the history to the state of the history level of this panel.
   */
  protected void revertToInitialState() {
    if (historySettings == null) {
      return;
    }
    if (this.toolHistoryLevel != USE_PARENT_HISTORY) {
      int historyLevel = calculatedHistoryLevel();
      // Restores the snapshot stored at this panel's level, which saveInitialState filled in when
      // the panel attached.
      getHistoryState().revertTo(historyLevel);
    }
  }


  /**
   * Undo and redo are both pinned to this panel's level. The same rule about USE_PARENT_HISTORY
   * applies here.
   */
  protected final void resetLevelHistory() {
    if (this.toolHistoryLevel != USE_PARENT_HISTORY) {
      int historyLevel = calculatedHistoryLevel();
      HistoryState historyState = getHistoryState();
      historyState.setUndoLevel(historyLevel);
      historyState.setRedoLevel(historyLevel);
    }
  }

  @NonNull
  protected HistoryState getHistoryState() {
    return stateHandler.getStateModel(HistoryState.class);
  }

  /**
   * Container view that inflates the panel layout off the main thread and hands the result to its
   * panel. It also frees the panel's view references when the window removes it.
   */
  public static class ToolView extends RelativeLayout implements androidx.asynclayoutinflater.view.AsyncLayoutInflater.OnInflateFinishedListener {

    private final AbstractToolPanel panel;

    public ToolView(AbstractToolPanel panel, Context context, int layoutResource) {
      super(context);
      this.panel = panel;
      // Inflation starts in the constructor. onInflateFinished later receives this ToolView as the
      // parent.
      new androidx.asynclayoutinflater.view.AsyncLayoutInflater(BaseActivity.wrapContext(context)).inflate(layoutResource, this, this);
    }


    @Override
    public void onInflateFinished(View view, int resId, ViewGroup parent) {
      // preAttach sees the inflated layout before it joins the view tree, and onAttached sees it
      // after.
      panel.preAttach(getContext(), view);
      parent.addView(view);
      // The ToolView itself is passed as the panel layout, so the visibility changes and show
      // animation act on the whole container.
      panel.callAttached(getContext(), this);
    }

    public AbstractToolPanel getPanel() {
      return panel;
    }

    /**
     * Realise the view and delete the reference.
     */
    @Override
    protected void onDetachedFromWindow() {
      // Clearing toolView means the next attach builds and inflates a new ToolView.
      super.onDetachedFromWindow();
      panel.onDetached();
      panel.toolView = null;
      panel.parentView = null;
    }
  }
}
