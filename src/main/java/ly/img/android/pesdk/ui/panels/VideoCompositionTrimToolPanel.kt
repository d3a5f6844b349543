/*
 * Runs the tool panel that works on a single clip of a composition, namely
 * VideoState.selectedVideo. preAttach hands that clip to the trim slider and finds the time
 * labels, and onAttached builds the quick options: play/pause, and an option that marks the clip
 * in VideoCompositionSettings and triggers accept. Accept then reaches saveEndState, which removes
 * the marked clip before the base class records the step. onDetach clears the selection, so each
 * visit needs a clip selected again. The time labels are measured from the clip's own start
 * offset, not from the whole composition.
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
import composition.CompositionIds
import itemresources.LayoutIds
import config.ConfigOption
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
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

open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val uiConfig: UiConfigComposition = stateHandler[UiConfigComposition::class]

    /**
     * Assigned only in onAttached when the layout has the quick option list. onMenuChanged reads
     * them without a check, so it relies on that having happened.
     */
    private lateinit var quickOptionList: ArrayList<IntegerItem>
    private lateinit var quickListAdapter: ItemAdapter

    private var totalTimeView: TextView? = null
    private var currentTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null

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
        animSet.duration = 300

        return animSet
    }

    /**
     * The selection is cleared before the base detach runs, so later code does not see the clip
     * that was being worked on.
     */
    override fun onDetach() {
        videoState.selectedVideo = null
        super.onDetach()
    }

    override fun onDetached() {}

    /**
     * Accepting after the delete option removes the chosen clip from the composition; the accept
     * saves the step in the composition's history.
     */
    override fun saveEndState() {
        // With no clip marked in composition settings, nothing is removed and only the base save
        // runs.
        compositionSettings.selectedVideo?.let { compositionSettings.removeVideoClip(it) }
        super.saveEndState()
    }

    /**
     * An empty array: this panel tracks no settings of its own in history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf()

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        panelView.findViewById<HorizontalListView>(CompositionIds.quickOptionList)?.apply {
            quickListAdapter = ItemAdapter()
            quickOptionList = createQuickOptionList()

            quickListAdapter.setData(quickOptionList)
            quickListAdapter.setOnItemClickListener { item ->
                val value = (item as? IntegerItem)?.value ?: -1
                when (value) {
                    2 -> { // play/pause
                        if (videoState.isPlaying) {
                            videoState.pause()
                        } else {
                            videoState.play()
                        }
                    }
                    // Copies the slider's clip into composition settings first, because
                    // saveEndState removes whatever is stored there once accept goes through.
                    3 -> {
                        compositionSettings.selectedVideo = videoState.selectedVideo
                        menuState.onAcceptClicked()
                    }
                }
            }
            adapter = quickListAdapter

        }
    }

    protected open fun createQuickOptionList(): ArrayList<IntegerItem> {
        return uiConfig.quickOptionListTrimView
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptionList.forEach {
            if (it is ImageToggleItem) {
                // Only the item with value 2 is enabled, and only while video plays. Every other
                // toggle item is set disabled.
                it.setEnabled(it.value == 2 && videoState.isPlaying)
                quickListAdapter.updateItem(it)
            }
        }
    }

    final override fun feature(): ConfigOption = ConfigOption.TRIM

    override fun isCancelable(): Boolean = false

    /**
     * Preparing the slider here, before onAttached, means it already knows its clip and
     * video-height setting when the panel appears.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        trimSlider = (view.findViewById<TrimSlider>(CompositionIds.trimSlider))?.apply {
            themeReader.putValue(TrimAttrs.imgly_ui_trim_use_video_height, true)
        }

        trimSlider?.let {
            it.selectedVideo = videoState.selectedVideo
        }

        totalTimeView = view.findViewById(TrimViewIds.totalTime)
        currentTimeView = view.findViewById(TrimViewIds.currentTime)
    }

    open fun updateTimeLabels() {
        // Without a selected clip the labels keep their previous text.
        val selectedVideo = videoState.selectedVideo ?: return
        val currentAudioTime = selectedVideo.calcAudioTime(videoState.currentTime)
        // The clip's start offset is subtracted so the count starts at zero at the clip's
        // beginning, and values before it show as zero.
        val currentTime = (currentAudioTime - selectedVideo.startOffset).coerceAtLeast(0L)
        val maxDuration = selectedVideo.duration
        // For example, a 20e9 ns clip with a trimLength of 5e9 ns gives 15e9 ns, which shows as 0
        // minutes and 15 seconds.
        val totalTime = (maxDuration - trimSettings.trimLength).coerceAtLeast(0L)

        currentTimeView?.apply {
            // The division by 1e9 truncates to whole seconds before the minutes/seconds split.
            val seconds = (currentTime / 1_000_000_000.0).toLong()
            val minutes = floor(seconds / 60f).toLong()
            val time = resources.getString(TrimIds.currentTimeFormat, minutes, (seconds - minutes * 60f).toLong())
            text = time
        }
        totalTimeView?.apply {
            val seconds = (totalTime / 1_000_000_000.0).toLong()
            val minutes = floor(seconds / 60f).toLong()
            val time = resources.getString(TrimIds.totalTimeFormat, minutes, (seconds - minutes * 60f).toLong())
            text = time
        }
    }

    companion object {
        @LayoutRes
        private val layoutResource = LayoutIds.compositionTrimToolPanel
    }
}
