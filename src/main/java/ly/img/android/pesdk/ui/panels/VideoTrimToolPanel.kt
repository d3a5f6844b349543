/*
 * Bottom panel for trimming a video. It slides in and out with a fade and wires a play/pause
 * toggle to the shared VideoState. It shows elapsed and remaining time worked out from VideoState
 * and TrimSettings. Its views are looked up in onAttached and stay null until then, so
 * updateTimeLabels, updateToggleButton and refreshSlider do nothing before attach. This class
 * never calls those open update methods itself; the caller must call them whenever playback or
 * trim state changes.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import config.ConfigOption
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import ly.img.android.pesdk.utils.MathUtils
import trim.TrimViewIds
import itemresources.LayoutIds
import trim.TrimIds

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val videoState: VideoState = stateHandler.getStateModel(VideoState::class.java)
    private val trimSettings: TrimSettings = stateHandler.getStateModel(TrimSettings::class.java)

    private var remainingTimeText: TextView? = null
    private var currentTimeText: TextView? = null
    private var trimSlider: TrimSlider? = null
    private var toggleButton: ToggleButton? = null

    override fun getLayoutResource(): Int = Companion.layoutResource

    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val showAlpha = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f)
        // The panel starts one panel height below its resting place and moves up to 0. If the view
        // has not been laid out yet, its height is 0 and only the fade shows.
        val showTranslate = ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        animatorSet.playTogether(showAlpha, showTranslate)
        animatorSet.addListener(HidePanelAnimatorListener(panelView))
        // Duration is 0 ms, so the panel shows instantly, when the menu state's tool id is
        // "imgly_tool_trim"; otherwise the entry takes 300 ms.
        animatorSet.duration = (if (stateHandler.getStateModel(UiStateMenu::class).toolId == "imgly_tool_trim") 0 else 300).toLong()
        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()

        val hideAlpha = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)
        val hideTranslate = ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        animatorSet.playTogether(hideAlpha, hideTranslate)
        animatorSet.addListener(HidePanelAnimatorListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(TrimSettings::class.java)
    }

    /**
     * Final, so subclasses cannot change the config option this panel belongs to.
     */
    final override fun feature(): ConfigOption {
        return ConfigOption.TRIM
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        remainingTimeText = panelView.findViewById(TrimViewIds.remainingTime)
        currentTimeText = panelView.findViewById(TrimViewIds.currentTime)
        trimSlider = panelView.findViewById(TrimViewIds.trimSlider)
        toggleButton = panelView.findViewById(TrimViewIds.playToggleButton)

        toggleButton?.setOnClickListener {
            // The toggle reads live playback state on every tap instead of the button's checked
            // state.
            if (videoState.isPlaying) {
                videoState.pause()
            } else {
                videoState.play()
            }
        }
    }

    open fun updateTimeLabels() {
        // A negative playback position counts as 0 for both labels.
        val currentTimePlaying = MathUtils.atLeast(videoState.currentTime, 0L)
        // A negative clampedEndTime falls back to the video duration as the end. The current
        // playback position is then subtracted and the result clamped at 0. For example, a 10 s
        // video played to 4 s shows 6 s.
        val currentTimeRemaining = MathUtils.atLeast((if (trimSettings.clampedEndTime < 0) videoState.duration else trimSettings.clampedEndTime) - currentTimePlaying, 0L)

        // Times are in nanoseconds and are shown as whole minutes and seconds
        currentTimeText?.let {
            // Truncates to whole seconds first, then splits. For example, 125.7e9 ns gives 125 s,
            // so 2 minutes and 5 seconds.
            val seconds = (currentTimePlaying / 1E9).toLong().toFloat()
            val minutes = floor(seconds / 60f).toLong()
            it.text = it.resources.getString(TrimIds.currentTimeFormat, minutes, (seconds - minutes * 60f).toLong())
        }
        remainingTimeText?.let {
            val seconds = (currentTimeRemaining / 1E9).toLong().toFloat()
            val minutes = floor(seconds / 60f).toLong()
            it.text = it.resources.getString(TrimIds.remainingTimeFormat, minutes, (seconds - minutes * 60f).toLong())
        }
    }

    open fun updateToggleButton() {
        // Checked while the video is not playing, unchecked while it plays.
        toggleButton?.isChecked = !videoState.isPlaying
    }

    open fun refreshSlider() {
        trimSlider?.refresh()
    }

    /**
     * The empty body skips the base onDetached, and the view references and click listener stay
     * set.
     */
    override fun onDetached() {}

    companion object {
        private val layoutResource = LayoutIds.videoTrimPanel
    }
}
