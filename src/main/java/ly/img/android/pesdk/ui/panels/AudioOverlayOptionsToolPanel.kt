/*
 * Runs the audio overlay options panel. preAttach wires up the track info label and a volume
 * slider bound to the overlay's audio level. onAttached fills a quick-option row whose clicks
 * either toggle video playback or remove the overlay, and it pushes the audio gallery tool on the
 * shared menu state when no overlay is set yet. Leaving the panel is blocked while the composition
 * has no clips and the loaded video source is empty; a blocked leave then becomes a close request.
 * The show and exit animations fade and slide the panel, and animateVisibility picks one by
 * whether this panel is the menu's current panel.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.R
import config.ConfigOption
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  override fun isCancelable(): Boolean {
    return false
  }

  // Leaving is prevented only when there are no layers and the video source is empty
  override fun canDetach(): Boolean {
    var canDetach = true
    compositionSettings.withLock {
      if (compositionSettings.videoClips.isEmpty()) {
        // A null video source leaves canDetach true; only a source whose type is EMPTY blocks
        // leaving.
        loadState.videoSource?.let { source ->
          if (source.sourceType == VideoSource.SOURCE_TYPE.EMPTY) {
            canDetach = false
          }
        }
      }
    }
    return canDetach
  }

  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      // The fade starts from the current alpha, not 1, so an exit that interrupts a running show
      // animation continues without a jump.
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(HidePanelAnimatorListener(panelView))
      duration = 600
    }
  }

  /**
   * Open so subclasses can supply other items; by default it returns the audio config's
   * quickOptionList reference as it is.
   */
  protected open fun createQuickOptionList(): ArrayList<IntegerItem> {
    return audioConfig.quickOptionList
  }

  override fun createShowAnimator(panelView: View): Animator {
    // Visibility is set before animating, so with no audio overlay the panel stays GONE even
    // though alpha and translation still animate to visible values.
    panelView.visibility = if (audioOverlaySettings.audioOverlay == null) View.GONE else View.VISIBLE
    return AnimatorSet().apply {
      // Slides up from the view's full height to 0 while fading in, over 300 ms, half the 600 ms
      // exit.
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      duration = 300
    }
  }

  final override fun feature(): ConfigOption {
    return ConfigOption.AUDIO
  }

  @LayoutRes
  override fun getLayoutResource(): Int {
    return layoutResId
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return emptyArray()
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // The quick options row is optional in the layout; when it is missing, quickOptions stays null
    // and onMenuChanged does nothing.
    val quickOptionList = panelView.findViewById<HorizontalListView>(R.id.imgly_audio_overlay_quick_options)
    if (quickOptionList != null) {
      this.quickOptions = createQuickOptionList().also {
        optionAdapter.setData(it)
      }
      optionAdapter.setOnItemClickListener { item ->
        onOptionClicked(this, item)
      }
      quickOptionList.adapter = optionAdapter
    }

    // With no overlay selected yet, the gallery tool is pushed on top; pushTool adds it only if it
    // is not already the current tool.
    if (audioOverlaySettings.audioOverlay == null) {
      menuState.pushToolById("imgly_tool_audio_gallery")
    }
  }

  override fun onDetached() {}

  override fun onDetachPrevented(cancel: Boolean?) {
    super.onDetachPrevented(cancel)
    // After the base handling, a blocked leave becomes a close request; UiStateMenu.onCloseClicked
    // marks ACTION_CLOSE_CLICKED only while no progress is running.
    stateHandler[UiStateMenu::class].onCloseClicked()
  }

  protected open fun onMenuChanged(historyState: HistoryState) {
    // Each ImageToggleItem is enabled only when its value is 0, the play/pause option, and the
    // video is playing; a toggle item with any other value is always disabled.
    quickOptions?.let {
      for (item in it) {
        if (item is ImageToggleItem) {
          item.setEnabled(item.value == 0 && videoState.isPlaying)
          optionAdapter.updateItem(item)
        }
      }
    }
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    trackInfoView = view.findViewById<TextView>(R.id.imgly_audio_overlay_track_info)?.apply {
      // Clears the label before updateTrackInfo schedules the real text.
      text = ""
    }
    updateTrackInfo()

    // The slider is optional, and both chained apply blocks run only when it is found. Its range
    // is -1 to 1, snapping to the neutral value 0, and it starts from the current audioLevel.
    volumeSlider = view.findViewById<SeekSlider>(R.id.imgly_audio_overlay_volume_slider)?.apply {
      this.stringProducer = { formatSliderValue(view, it) }
    }?.apply {
      this.min = -1f
      this.max = 1f
      this.snapValue = 0f
      this.neutralStartPoint = 0f
      this.value = audioOverlaySettings.audioLevel
      this.onSeekBarChangeListener = object : SeekSlider.OnSeekBarChangeListener {
        override fun onSeekStopped(slider: SeekSlider, value: Float) {}
        override fun onSeekChanged(slider: SeekSlider, value: Float) {
          // Every drag step is written straight to audioLevel; onSeekStopped does nothing.
          audioOverlaySettings.audioLevel = value
        }
      }
    }
  }

  fun updateTrackInfo() {
    trackInfoView?.let { trackInfoView ->
      val audioOverlay = audioOverlaySettings.audioOverlay
      // Empty title or artist strings become null, so the updater treats them like missing values.
      val title = audioOverlay?.fetchTitle()?.ifEmpty { null }
      val artist = audioOverlay?.fetchArtist()?.ifEmpty { null }
      // The label write is handed to ThreadUtils.runOnMainThread as an IdleTask rather than done
      // here.
      ThreadUtils.runOnMainThread(TrackInfoUpdater(title, artist, trackInfoView))
    }
  }

  fun animateVisibility(menu: UiStateMenu) {
    // Does nothing before toolView exists; any running animator is cancelled first so a show and
    // an exit never run together.
    val toolView = toolView ?: return

    currentAnimator?.cancel()
    currentAnimator = if (menu.currentPanel == this) {
      createShowAnimator(toolView)
    } else {
      createExitAnimator(toolView)
    }
    currentAnimator?.start()
  }

  class TrackInfoUpdater(private val title: String?,
                         private val artist: String?,
                         private val view: TextView) : ThreadUtils.IdleTask() {
    override fun run() {
      // With both values the formatted track info string is used; otherwise whichever is non-null,
      // e.g. title "A" with no artist shows "A", and neither gives null text.
      if (title != null && artist != null) {
        view.text = view.resources.getString(R.string.imgly_audio_overlay_track_info, title, artist)
      } else {
        view.text = title ?: artist
      }
    }
  }

  companion object {
    @LayoutRes
    private val layoutResId = R.layout.imgly_panel_tool_audio_overlay_options

    private fun onOptionClicked(panel: AudioOverlayOptionsToolPanel, item: AdapterItem) {
      // Items that are not an IntegerItem map to -1 and match no branch. Value 1 removes the
      // overlay, resets the start to 0 ns and the level to 0, and closes every tool above the
      // root.
      when ((item as? IntegerItem)?.value ?: -1) {
        0 -> if (panel.videoState.isPlaying) {
          panel.videoState.pause()
        } else {
          panel.videoState.play()
        }
        1 -> {
          panel.audioOverlaySettings.audioOverlay = null
          panel.audioOverlaySettings.startInNanoseconds = 0L
          panel.audioOverlaySettings.audioLevel = 0f
          panel.menuState.clearToolStackToRoot()
        }
      }
    }

    /**
     * Only the sign matters: e.g. -0.4 gives the lower string, 0.2 the higher one, and exactly 0
     * the neutral one.
     */
    private fun formatSliderValue(view: View, f: Float) = when {
      f == 0f -> view.resources.getString(R.string.imgly_audio_overlay_volume_neutral)
      f < 0f -> view.resources.getString(R.string.imgly_audio_overlay_volume_lower)
      else -> view.resources.getString(R.string.imgly_audio_overlay_volume_higher)
    }
  }

  /**
   * These states are fetched from the handler once, when the panel is constructed.
   */
  private val compositionSettings = stateHandler[VideoCompositionSettings::class]
  private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]

  private val videoState = stateHandler[VideoState::class]
  private val menuState = stateHandler[UiStateMenu::class]
  private val loadState = stateHandler[LoadState::class]
  private val audioConfig = stateHandler[UiConfigAudio::class]

  /**
   * Null until preAttach finds the views; every use goes through a safe call.
   */
  private var trackInfoView: TextView? = null
  private var volumeSlider: SeekSlider? = null
  private var quickOptions: ArrayList<IntegerItem>? = null
  /**
   * Kept so that animateVisibility can cancel the previous animation.
   */
  private var currentAnimator: Animator? = null
  private var optionAdapter = ItemAdapter()
}
