/*
 * Runs the tool panel for the whole video composition: a quick option strip with play/pause, undo
 * and redo, a trim slider, and labels for current and total time. Undo and redo cover TrimSettings
 * and VideoCompositionSettings at history level 1. preAttach finds the time labels and slider, and
 * onAttached then builds the option list and its adapter. The views and list stay null until those
 * calls, so onMenuChanged and updateTimeLabels do nothing before them. updateVisibility slides the
 * panel in or out depending on whether it is the menu's current panel, and canDetach keeps the
 * user here while there is nothing to edit.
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
import androidx.recyclerview.widget.RecyclerView
import composition.CompositionIds
import itemresources.LayoutIds
import config.ConfigOption
import kotlin.math.floor
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import trim.TrimAttrs
import trim.TrimIds
import trim.TrimViewIds

open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * The settings and states are looked up once from the shared StateHandler and kept for the
     * panel's lifetime.
     */
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]

    /**
     * Set in preAttach; null until then or when the layout lacks the view, so every use goes
     * through a safe call.
     */
    private var totalTimeView: TextView? = null
    private var currentTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null
    /**
     * Built in onAttached and reused by onMenuChanged to toggle the items in place.
     */
    private var quickOptionList: ArrayList<IntegerItem>? = null
    private var quickListAdapter: ItemAdapter? = null
    /**
     * Kept so updateVisibility can cancel a show or hide animation that is still playing before it
     * starts the opposite one.
     */
    private var runningAnimator: Animator? = null

    override fun getHistorySettings(): Array<Class<out ImglySettings>> = arrayOf(TrimSettings::class.java, VideoCompositionSettings::class.java)

    /**
     * Passed to historyState.canUndo/canRedo in onMenuChanged, so the undo and redo items follow
     * the same history level as these settings.
     */
    override fun getHistoryLevel(): Int = 1

    /**
     * Fades the panel out while moving it down by its own height, over 600 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animSet = AnimatorSet()
        animSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        animSet.addListener(HidePanelAnimatorListener(panelView))
        animSet.duration = 600

        return animSet
    }

    override fun getLayoutResource(): Int {
        return Companion.layoutResource
    }

    override fun createShowAnimator(panelView: View): Animator {
        val animSet = AnimatorSet()
        animSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        animSet.addListener(HidePanelAnimatorListener(panelView))
        // The show runs without animation (duration 0) while the menu's tool id is
        // "imgly_tool_composition", and over 300 ms for any other tool id.
        animSet.duration = if (stateHandler[UiStateMenu::class].toolId == "imgly_tool_composition") 0L else 300L

        return animSet
    }

    override fun onDetachPrevented(input: Boolean?) {
        super.onDetachPrevented(input)
        // When detaching is refused, the menu's close action runs after the base handling.
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    fun updateVisibility(menuState: UiStateMenu) {
        (toolView ?: return).apply {
            // Cancelling first stops two animators from driving alpha and translationY at the same
            // time.
            runningAnimator?.cancel()

            val currentPanel = menuState.currentPanel == this@VideoCompositionToolPanel
            // Back from the trim view, which may have removed a clip, the strip shows the clips anew.
            if (currentPanel) findViewById<RecyclerView>(R.id.imgly_ui_composition_strip)?.adapter?.notifyDataSetChanged()
            runningAnimator = (if (currentPanel) createShowAnimator(this) else createExitAnimator(this)).apply {
                start()
            }
        }
    }

    override fun onDetached() {}

    override fun canDetach(): Boolean {
        // Leaving is only blocked when there are no clips and the source video is empty.
        compositionSettings.withLock {
            // The lock gives a consistent read of the clip list. A missing video source compares
            // as null, which is not EMPTY, so leaving is allowed in that case.
            return compositionSettings.videoClips.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // If the layout has no quick option list, the list and adapter stay null and the clicks
        // below are never wired.
        panelView.findViewById<HorizontalListView>(CompositionIds.quickOptionList)?.apply {
            quickOptionList = createQuickOptionList()
            quickListAdapter = ItemAdapter().apply {
                setData(quickOptionList)
                setOnItemClickListener { item ->
                    val value = (item as? IntegerItem)?.value ?: -1
                    when (value) {
                        // Value 0 toggles playback, 1 undoes and 2 redoes within this panel's
                        // local history.
                        0 -> {
                            if (videoState.isPlaying) {
                                videoState.pause()
                            } else {
                                videoState.play()
                            }
                        }
                        1 -> {
                            undoLocalState()
                        }
                        2 -> {
                            redoLocalState()
                        }
                    }
                }
            }
            adapter = quickListAdapter
        }
    }

    protected open fun createQuickOptionList(): ArrayList<IntegerItem> {
        return uiConfig.quickOptionList
    }

    /**
     * Each toggle item is enabled only for its own condition. Value 0 is enabled while video
     * plays, 1 while undo is possible and 2 while redo is possible at level 1, so any other value
     * is disabled.
     */
    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ImageToggleItem) {
                it.setEnabled((it.value == 0 && videoState.isPlaying)
                        || (it.value == 1 && historyState.canUndo(getHistoryLevel()))
                        || (it.value == 2 && historyState.canRedo(getHistoryLevel())))
                quickListAdapter?.updateItem(it)
            }
        }
    }

    final override fun feature(): ConfigOption = ConfigOption.COMPOSITION

    override fun isCancelable(): Boolean = false

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        totalTimeView = view.findViewById(TrimViewIds.totalTime)
        currentTimeView = view.findViewById(TrimViewIds.currentTime)

        trimSlider = (view.findViewById<TrimSlider>(CompositionIds.trimSlider))?.apply {
            themeReader.putValue(TrimAttrs.imgly_ui_trim_use_video_height, true)
        }
    }

    /**
     * Saves the local state so that the next undo and redo steps have a point to return to.
     */
    open fun commitLocalState() {
        saveLocalState()
    }

    open fun updateTimeLabels() {
        // Negative playback times are shown as zero.
        val currentTime = videoState.currentTime.coerceAtLeast(0L)
        // A clampedEndTime of 0 or more wins over the full video duration. Any negative value
        // means no end is set.
        val maxDuration = (if (trimSettings.clampedEndTime >= 0) trimSettings.clampedEndTime else videoState.duration)
        // For example, an end of 90e9 ns with a trimLength of 30e9 ns leaves 60e9 ns. A result
        // below zero is shown as zero.
        val totalTime = (maxDuration - trimSettings.trimLength).coerceAtLeast(0L)

        currentTimeView?.apply {
            // Times are divided by 1e9, so they are treated as nanoseconds. For example, 125.5e9
            // ns gives 125 s, which is 2 minutes and 5 seconds for the format.
            val seconds = (currentTime / 1_000_000_000.0).toLong()
            val minutes = floor(seconds / 60f).toLong()
            text = resources.getString(TrimIds.currentTimeFormat, minutes, (seconds - minutes * 60f).toLong())
        }
        totalTimeView?.apply {
            val seconds = (totalTime / 1_000_000_000.0).toLong()
            val minutes = floor(seconds / 60f).toLong()
            text = resources.getString(TrimIds.totalTimeFormat, minutes, (seconds - minutes * 60f).toLong())
        }
    }

    companion object {
        @LayoutRes
        private val layoutResource = LayoutIds.compositionToolPanel
    }
}
