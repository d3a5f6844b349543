/*
 * Drives a panel that shows a trim slider and a row of quick options. Video playback is paused
 * while the panel is open and resumes on detach only if it was playing when the panel attached.
 * preAttach finds the slider and sets a theme value on it. onAttached fills the adapter from
 * UiConfigSpriteDuration and dispatches clicks by item value, either to toggle playback or to step
 * through the panel's local undo and redo history. onMenuChanged and onPlayStateChanged keep the
 * slider controls and the option states in line with playback and history.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import itemresources.LayoutIds

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration

/**
 * Panel for the sprite duration tool
 */
@Keep
open class SpriteDurationToolPanel @Keep constructor(stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler) : ly.img.android.pesdk.ui.panels.AbstractToolPanel(stateHandler) {
  private val videoState: ly.img.android.pesdk.backend.model.state.VideoState
  private val uiConfig: ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
  /**
   * The same adapter is kept for the panel's lifetime, and each attach replaces its data.
   */
  private var quickListAdapter: ly.img.android.pesdk.ui.adapter.ItemAdapter
  /**
   * Stays null until preAttach finds the slider, so every use is null-safe.
   */
  private var trimView: ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider? = null

  /**
   * Identify if the video was playing before the panel is shown
   */
  var videoWasInitiallyPlayed: Boolean = false

  init {
    videoState = stateHandler[VideoState::class]
    uiConfig = stateHandler[UiConfigSpriteDuration::class]
    quickListAdapter = ly.img.android.pesdk.ui.adapter.ItemAdapter()
  }

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // The state is captured before pausing so that onDetached can restore the playback state from
    // before the panel opened.
    videoWasInitiallyPlayed = videoState.isPlaying
    videoState.pause()
    // If the layout has no quick options view, no adapter is set and no clicks are handled.
    panelView.findViewById<ly.img.android.pesdk.ui.widgets.HorizontalListView>(ly.img.android.R.id.imgly_ui_composition_quick_options)?.let { quickOptionView ->
      quickListAdapter.setData(createQuickOptionList())
      quickListAdapter.setOnItemClickListener {
        // Entries that are not IntegerItem map to -1, which matches no option, so such a click does
        // nothing.
        when ((it as? ly.img.android.pesdk.ui.panels.item.IntegerItem)?.value ?: -1) {

          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.pause()
            } else {
              videoState.play()
            }
            // The slider is usable only while paused, so starting playback disables its controls.
            trimView?.setControlsEnabled(!videoState.isPlaying)
          }

          OPTION_UNDO -> {
            undoLocalState()
          }
          OPTION_REDO -> {
            redoLocalState()
          }
        }
      }
      quickOptionView.setAdapter(quickListAdapter)
    }
  }

  /**
   * A blocked detach is turned into a close request on the menu state.
   */
  override fun onDetachPrevented(immediately: Boolean?) {
    super.onDetachPrevented(immediately)

    (stateHandler[UiStateMenu::class]).onCloseClicked()
  }

  /**
   * If the video was paused at attach, it is left paused.
   */
  override fun onDetached() {
    if (videoWasInitiallyPlayed) {
      videoState.play()
    }
  }

  /**
   * Subclasses can override this to show a different option list.
   */
  protected open fun createQuickOptionList(): ArrayList<ly.img.android.pesdk.ui.panels.item.IntegerItem> {
    return uiConfig.quickOptionListTrimView
  }

  override fun preAttach(context: Context?, panelView: View) {
    super.preAttach(context, panelView)
    trimView = panelView.findViewById<ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider>(ly.img.android.R.id.imgly_ui_trim_slider)?.apply {
      themeReader.putValue(
          trim.TrimAttrs.imgly_ui_trim_use_video_height,
          true
      )
    }
  }

  /**
   * Each settings change event stores a new local state, which gives undo and redo their steps.
   */
  protected fun onSettingsChangedEvents() {
    saveLocalState()
  }

  /**
   * Only LayerListSettings changes are recorded in this panel's history.
   */
  override fun getHistorySettings(): Array<Class<LayerListSettings>> {
    return arrayOf(LayerListSettings::class.java)
  }

  protected open fun onMenuChanged(historyState: HistoryState) {
    // An undo or redo moves the handles.
    trimView?.refresh()
    // Only ImageToggleItem entries are touched; any id other than the three options is set to true.
    quickListAdapter.getData().let { quickList ->
      for (entry in quickList) {
        (entry as? ImageToggleItem)?.let { item ->
          item.setEnabled(when (item.value) {
            // The play/pause item is shown as enabled exactly while the video is playing.
            OPTION_PLAY_PAUSE -> {
              videoState.isPlaying
            }
            // Undo and redo are both checked at the level the panel saves its steps on.
            OPTION_UNDO -> historyState.canUndo(calculatedHistoryLevel())
            OPTION_REDO -> historyState.canRedo(calculatedHistoryLevel())
            else -> true
          })
          quickListAdapter.updateItem(item)
        }
      }
    }
  }

  /**
   * One level above the tool below it on the stack.
   */
  override fun getHistoryLevel(): Int {
    return -2
  }

  /**
   * The panel fades out and slides down by its own height over 300 ms; for example, with a height
   * of 400 px, translationY goes from 0 to 400.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(
              panelView, "alpha", 1f, 0f
          ), ObjectAnimator.ofFloat(
              panelView, "translationY", 0f, panelView.height.toFloat()
          )
      )
      addListener(HidePanelAnimatorListener(panelView))
      duration = 300
    }
  }

  /**
   * This runs the exit motion in reverse, fading in while moving up from its height to 0.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(
              panelView, "alpha", 0f, 1f
          ), ObjectAnimator.ofFloat(
              panelView, "translationY", panelView.height.toFloat(), 0f
          )
      )
      addListener(HidePanelAnimatorListener(panelView))
      duration = 300
    }
  }

  /**
   * The same rule as the play/pause click applies: the slider's controls are enabled only while
   * the video is not playing.
   */
  fun onPlayStateChanged() {
    trimView?.setControlsEnabled(!videoState.isPlaying)
  }

  companion object {
    /**
     * The identifier of the sprite duration tool panel
     */
    const val TOOL_ID = "imgly_tool_sprite_duration"
    private val LAYOUT = LayoutIds.spriteDurationPanel
    /**
     * These values must equal the item ids built in
     * UiConfigSpriteDuration.quickOptionListTrimView.
     */
    const val OPTION_PLAY_PAUSE = 0
    const val OPTION_UNDO = 1
    const val OPTION_REDO = 2
  }
}
