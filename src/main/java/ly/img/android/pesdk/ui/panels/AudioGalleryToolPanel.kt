/*
 * Shows the audio gallery, with a category list and a track grid fed by two item adapters. Both
 * adapters call onItemClick. A folder item selects its category, remembers its index in
 * UiStateAudio and fills the track grid. A track item resolves its AudioTrackAsset, writes it to
 * UiStateAudio and AudioOverlaySettings with a zero start, then accepts through UiStateMenu. On
 * attach the category remembered last opens again.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import config.ConfigOption
import itemresources.LayoutIds
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FolderItem2
import ly.img.android.pesdk.ui.panels.item.KeyedItem
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import uiresources.UiIds

/**
 * The audio gallery: the categories of [UiConfigAudio.getAudioTrackLists] and the tracks of the
 * chosen one. Choosing a track makes its AudioTrackAsset the overlay, from the start of the video,
 * and returns to the overlay options.
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  /**
   * The state models are fetched once when the panel is built and kept for its whole life, across
   * attaches.
   */
  private val uiConfigAudio = stateHandler[UiConfigAudio::class]
  private val uiStateAudio = stateHandler[UiStateAudio::class]
  private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]
  private val menuState = stateHandler[UiStateMenu::class]
  private val assetConfig = stateHandler[AssetConfig::class]

  /**
   * The list views stay null until preAttach finds them in the panel view, hence the safe calls
   * below.
   */
  private var categoryListView: RecyclerView? = null
  private var trackListView: RecyclerView? = null
  /**
   * The adapters are created with the panel rather than per attach, so on a later attach they keep
   * their data until onAttached sets it again.
   */
  private val categoryAdapter = ItemAdapter()
  private val trackAdapter = ItemAdapter()

  override fun getLayoutResource() = LayoutIds.audioGallery

  /**
   * Final, so subclasses that override onItemClick still report the AUDIO feature.
   */
  final override fun feature(): ConfigOption = ConfigOption.AUDIO

  /**
   * The empty array means this panel names no settings class for its history.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = emptyArray()

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    categoryListView = view.findViewById(UiIds.optionList)
    trackListView = view.findViewById(R.id.imgly_ui_audio_gallery_grid)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // The category list is read once and used for the reopen below. With three categories and a
    // saved index of 2, the third reopens. A saved index of -1 or one out of range makes getOrNull
    // return null, so the first category opens. An empty list opens nothing.
    val categories = uiConfigAudio.getAudioTrackLists()
    categoryAdapter.setData(categories)
    categoryAdapter.setOnItemClickListener { onItemClick(it) }
    categoryListView?.adapter = categoryAdapter
    trackAdapter.setOnItemClickListener { onItemClick(it) }
    trackListView?.adapter = trackAdapter
    // The category chosen last time shows again.
    (categories.getOrNull(uiStateAudio.selectedCategory) ?: categories.firstOrNull())?.let { onItemClick(it) }
  }

  /**
   * A null item or an item of any other type matches neither branch and changes nothing. The
   * folder branch is tested first, so a folder never reaches the track lookup.
   */
  protected open fun onItemClick(item: AdapterItem?) {
    when (item) {
      is FolderItem2<*> -> {
        // indexOf compares with equals against a fresh read of the lists. It gives -1 when the
        // folder is not among them, and the reopen in onAttached then falls back to the first
        // category.
        uiStateAudio.selectedCategory = uiConfigAudio.getAudioTrackLists().indexOf(item)
        categoryAdapter.setSelection(item)
        trackAdapter.setData(item.items)
      }
      is KeyedItem -> {
        // A track whose config is not among the AudioTrackAsset configs ends the click before any
        // state is written.
        val track = item.getConfig(assetConfig.getConfigList(AudioTrackAsset::class)) ?: return
        uiStateAudio.track = track
        audioOverlaySettings.audioOverlay = track
        // The start resets to 0 nanoseconds, so a newly chosen track never keeps the offset of the
        // overlay it replaces.
        audioOverlaySettings.startInNanoseconds = 0L
        // Accept runs only after both settings hold the new track, so whatever the menu shows next
        // already sees it.
        menuState.onAcceptClicked()
      }
    }
  }

  /**
   * Nothing is released here. The click listeners and adapters are set again on the next
   * onAttached.
   */
  override fun onDetached() {}

  /**
   * The panel fades in while sliding up from one panel height below. The height is read when the
   * animator is built, and a view not yet laid out reports 0, which gives no slide.
   */
  override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    addListener(HidePanelAnimatorListener(panelView))
    duration = ANIMATION_DURATION.toLong()
  }

  /**
   * The reverse of the show animation: the panel fades out while sliding down by its height at
   * build time.
   */
  override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
    playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    addListener(HidePanelAnimatorListener(panelView))
    duration = ANIMATION_DURATION.toLong()
  }
}
