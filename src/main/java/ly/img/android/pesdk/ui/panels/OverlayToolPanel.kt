/*
 * Runs the overlay tool screen: a list of overlay assets, a top view with a blend mode list, and
 * an opacity slider, all of which write into OverlaySettings and commit with applyChanges.
 * onAttached looks up the views and builds both adapters with selections that match the current
 * settings. It then shows the slider and top view, or hides them when the active asset is
 * OverlayAsset.NONE. An overlay tap goes through applyOverlayItem, which updates the settings,
 * calls syncWithSettings to realign the lists and slider, and animates the controls. While
 * hideOnTouchEnabled is set, hideDebouncer is re-armed on list touches and overlay picks and
 * eventually triggers a delayed hide of the top view.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import app.AppContext
import uiresources.UiIds
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DelayedEnumNotifier
import ly.img.android.pesdk.utils.HidePanelAnimatorListener
import overlayui.OverlayIds
import overlayui.OverlayLayouts

open class OverlayToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(
  stateHandler
), SeekSlider.OnSeekBarChangeListener {
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]

    /**
     * The listener ignores the enum it receives, so any notification simply starts the delayed
     * top-view hide.
     */
    private val hideDebouncer = DelayedEnumNotifier<Enum<*>?>(null).addListener { `object`: Enum<*>? ->
        hideTopViewDelayed(`object`)
    }
    private var seekSlider: SeekSlider? = null
    private var topView: View? = null
    private var overlayList: HorizontalListView? = null
    private var blendModeList: HorizontalListView? = null

    private var overlayAdapter: ItemAdapter? = null
    private var blendModeAdapter: ItemAdapter? = null

    /**
     * Both animators are kept so that a new show or hide cancels the one still running, rather
     * than two animations fighting over the same alpha and translationY.
     */
    private var topViewAnimator: Animator? = null
    private var seekSliderAnimator: Animator? = null

    /**
     * Hidden means alpha 0 and shifted down by the view's own height. The animation starts from
     * the current values, so an interrupted animation continues from where it stopped. For
     * example, hiding a fully shown 120 px view runs translationY 0→120 and alpha 1→0.
     */
    private fun animateTopView(visible: Boolean, withDelay: Boolean) {
        if (topView == null) {
            return
        }
        val targetAlpha = if (visible) 1f else 0f
        val targetTranslationY = if (visible) 0f else topView!!.height.toFloat()

        topViewAnimator?.cancel()

        val set = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(topView, "alpha", topView!!.alpha, targetAlpha)
        val translationAnimator = ObjectAnimator.ofFloat(topView, "translationY", topView!!.translationY, targetTranslationY)

        set.playTogether(alphaAnimator, translationAnimator)
        set.addListener(HidePanelAnimatorListener(topView!!))

        if (withDelay) {
            // The 300 ms start delay is used only by the debounced hide path; direct show and hide
            // calls pass false.
            set.startDelay = 300L
        }
        set.start()
        topViewAnimator = set
    }

    private fun animateSeekSlider(visible: Boolean) {
        if (seekSlider == null) {
            return
        }
        val targetAlpha = if (visible) 1f else 0f
        val targetTranslationY = if (visible) 0f else seekSlider!!.height.toFloat()

        seekSliderAnimator?.cancel()

        val set = AnimatorSet()
        val alphaAnimator = ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider!!.alpha, targetAlpha)
        val translationAnimator = ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider!!.translationY, targetTranslationY)

        set.playTogether(alphaAnimator, translationAnimator)
        // When showing, the slider's resting top edge is reported. getLocationOnScreen includes
        // the current translationY, so subtracting it gives the position at translationY 0: a
        // screen y of 1500 with a translation of 80 gives 1420. When hiding, -1 is passed instead.
        if (visible) {
            val location = IntArray(2)
            seekSlider!!.getLocationOnScreen(location)
            updateStageOverlapping((location[1] - seekSlider!!.translationY).toInt())
        } else {
            updateStageOverlapping(-1)
        }
        set.addListener(HidePanelAnimatorListener(seekSlider!!))
        set.start()
        seekSliderAnimator = set
    }

    /**
     * The enum argument is unused; every call hides the top view with the start delay.
     */
    private fun hideTopViewDelayed(`object`: Enum<*>?) {
        animateTopView(false, true)
    }

    private fun onOverlayItemSelected(item: AdapterItem?) {
        if (item is OverlayItem) {
            applyOverlayItem(item)
        }
    }

    /**
     * Clicks on anything other than a BlendModeItem are ignored. Otherwise the blend mode is set,
     * highlighted in the list and committed.
     */
    private fun onBlendModeItemSelected(item: AdapterItem?) {
        if (item is BlendModeItem) {
            overlaySettings.setBlendMode(item.blendMode)
            if (blendModeList != null) {
              blendModeList!!.select(item)
            }
            overlaySettings.applyChanges()
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the list still scrolls and handles clicks.
     * Each touch only pushes back the auto-hide.
     */
    private fun onListTouched(view: View, motionEvent: MotionEvent): Boolean {
        if (hideOnTouchEnabled) {
            hideDebouncer.delay(2000)
        }
        return false
    }

    /**
     * Realigns the blend mode list and the slider with OverlaySettings after settings change in
     * code rather than through the list. Every entry of blendModeList is cast to BlendModeItem, so
     * any other item type throws ClassCastException.
     */
    protected open fun syncWithSettings() {
        if (blendModeList != null && blendModeAdapter != null) {
            var item: BlendModeItem? = null
            var `object`: AdapterItem?
            val iterator: Iterator<AdapterItem?> = uiConfigOverlay.blendModeList.iterator()
            // This is a plain first-match search. It stops at the first item whose blend mode
            // equals the current one; if none matches, item stays null and the adapter gets a null
            // selection.
            while (true) {
                if (iterator.hasNext()) {
                    `object` = iterator.next() as AdapterItem
                    if ((`object` as BlendModeItem).blendMode != overlaySettings.blendMode) {
                        continue
                    }
                    item = `object`
                    break
                }
                break
            }
            blendModeAdapter!!.setSelection(item)
            blendModeList!!.scrollToPosition(blendModeAdapter!!.selectedPosition, true)
        }
        if (seekSlider != null) {
            seekSlider!!.value = overlaySettings.opacity
        }
    }

    override fun getHistorySettings(): Array<Class<OverlaySettings>> {
        return arrayOf(OverlaySettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return layoutResId
    }

    /**
     * Each slider movement writes the opacity, within the 0..1 range set in onAttached, and
     * commits at once. Because of this, onSeekStopped has nothing left to do.
     */
    override fun onSeekChanged(seekSlider: SeekSlider, value: Float) {
        overlaySettings.setOpacity(value)
        overlaySettings.applyChanges()
    }

    /**
     * The adapters are built and given their selections before they are attached to the lists, so
     * scrollToPosition can use selectedPosition to bring the active overlay and blend mode into
     * view.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        topView = panelView.findViewById(OverlayIds.topView)
        seekSlider = panelView.findViewById(OverlayIds.seekSlider)
        overlayList = panelView.findViewById(UiIds.optionList)
        blendModeList = panelView.findViewById(OverlayIds.blendModeList)

        overlayAdapter = ItemAdapter().apply {
            setData(uiConfigOverlay.overlayList)
            setOnItemClickListener { item: AdapterItem? ->
                onOverlayItemSelected(item)
            }
            // The overlay selection is looked up by the asset id currently stored in
            // OverlaySettings.
            setSelection(
              uiConfigOverlay.overlayList.findById(overlaySettings.overlayAsset.getId())
            )
        }
        blendModeAdapter = ItemAdapter().apply {
            setData(uiConfigOverlay.blendModeList)
            setOnItemClickListener { item: AdapterItem? ->
                onBlendModeItemSelected(item)
            }
            // This is the same first-match blend mode search used in syncWithSettings.
            var item: BlendModeItem? = null
            val iterator: Iterator<AdapterItem?> = uiConfigOverlay.blendModeList.iterator()
            while (true) {
                if (iterator.hasNext()) {
                    val adapterItem = iterator.next() as AdapterItem
                    if ((adapterItem as BlendModeItem).blendMode != overlaySettings.blendMode) {
                        continue
                    }
                    item = adapterItem
                    break
                }
                break
            }

            setSelection(item)
        }

        if (overlayList != null && overlayAdapter != null) {
            overlayList!!.apply {
                adapter = overlayAdapter
                scrollToPosition(overlayAdapter!!.selectedPosition)
            }
        }
        if (blendModeList != null && blendModeAdapter != null) {
            blendModeList!!.apply {
                adapter = blendModeAdapter
                scrollToPosition(blendModeAdapter!!.selectedPosition)
                // Only the blend mode list re-arms the auto-hide on touch.
                setOnTouchListener { view: View, motionEvent: MotionEvent -> onListTouched(view, motionEvent) }
            }
        }
        seekSlider?.apply {
            // With a range of 0..1 split into 255 steps, each step changes the opacity by 1/255,
            // about 0.0039.
            setRange(0f, 1f)
            setSteps(255)
            value = overlaySettings.opacity

            onSeekBarChangeListener = this@OverlayToolPanel

            // The slider starts pushed down by its own height so that the show animation slides it
            // up into place.
            translationY = this.height.toFloat()
        }

        // The visibility of both the slider and the top view follows whether the active asset is
        // NONE; the top view appears here without any start delay.
        val isNone = OverlayAsset.NONE == overlaySettings.overlayAsset
        animateSeekSlider(!isNone)
        animateTopView(!isNone, false)
    }

    /**
     * The whole panel fades out and slides down by the overlay list's height, or by its own height
     * if there is no list, over 300 ms.
     */
    override fun createExitAnimator(panelView: View): AnimatorSet {
        val set = AnimatorSet()
        val toView = overlayList ?: panelView
        set.playTogether(
          ObjectAnimator.ofFloat(
            /* target = */ panelView,
            /* propertyName = */ "alpha",
            /* ...values = */ 1f,
            0f
          ),
          ObjectAnimator.ofFloat(
            /* target = */ panelView,
            /* propertyName = */ "translationY",
            /* ...values = */ 0f,
            toView.height.toFloat()
          )
        )
        set.addListener(HidePanelAnimatorListener(panelView))
        set.duration = 300L
        return set
    }

    override fun createShowAnimator(panelView: View): AnimatorSet {
        val set = AnimatorSet()
        val fromView = overlayList ?: panelView
        set.playTogether(
          ObjectAnimator.ofFloat(
            /* target = */ panelView,
            /* propertyName = */ "alpha",
            /* ...values = */ 0f,
            1f
          ),
          ObjectAnimator.ofFloat(
            /* target = */ panelView,
            /* propertyName = */ "translationY",
            /* ...values = */ fromView.height.toFloat(),
            0f
          )
        )
        set.addListener(HidePanelAnimatorListener(panelView))
        // The show duration is 0 when the menu's current tool id is "imgly_tool_overlay", so the
        // panel appears immediately; in every other case it is 300 ms.
        set.duration = if (stateHandler[UiStateMenu::class].toolId == "imgly_tool_overlay") 0L else 300L
        return set
    }

    /**
     * Applies a tapped overlay. The blend mode is chosen first, then the asset and its default
     * opacity are stored and committed. After that the lists are resynced and the controls are
     * shown or hidden.
     */
    fun applyOverlayItem(entity: OverlayItem) {
        val asset = entity
            .getConfig<OverlayAsset?>(assetConfig.getConfigList(OverlayAsset::class.java))

        // If the item has no matching OverlayAsset config, only a toast is shown and the settings
        // stay unchanged.
        if (asset == null) {
            Toast.makeText(
                AppContext.getApplication(),
                "Missing asset data for " + entity.key,
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The none item leaves the blend mode as it is.
            if ("imgly_overlay_none" != entity.key) {
                if (asset.getId() == overlaySettings.overlayAsset.getId()) {
                    if (blendModeAdapter != null) {
                        // Selecting the active overlay again cycles to the next blend mode.
                        val newIndex = blendModeAdapter!!.selectedPosition + 1
                        // The index wraps around the end of the list: with 4 blend modes and
                        // position 3 selected, newIndex 4 becomes 0.
                        val index = if (newIndex >= blendModeAdapter!!.itemCount) 0 else newIndex
                        val blendModeItem = blendModeAdapter!!.getItem(index)
                        if (blendModeItem is BlendModeItem) {
                            overlaySettings.setBlendMode(blendModeItem.blendMode)
                        }
                    }
                } else {
                    // A newly chosen asset starts with its own default blend mode.
                    overlaySettings.setBlendMode(asset.blendMode)
                }
            }
            overlaySettings.setOverlayAsset(asset)
            // Opacity resets to the asset's default on every pick, including a repeat tap that
            // only cycles the blend mode.
            overlaySettings.setOpacity(asset.opacity)
            overlaySettings.applyChanges()
            if (overlayList != null) {
              overlayList!!.select(entity)
            }
            // This runs after applyChanges so the blend mode list and the slider show the values
            // just stored.
            syncWithSettings()
            // Choosing none hides both controls at once. Any other choice shows them and, when
            // enabled, restarts the countdown to auto-hide the top view.
            if ("imgly_overlay_none" == entity.key) {
                animateSeekSlider(false)
                animateTopView(false, false)
            } else {
                animateSeekSlider(true)
                animateTopView(true, false)
                if (hideOnTouchEnabled) {
                    hideDebouncer.delay(2000)
                }
            }
        }
    }

    override fun onSeekStopped(seekSlider: SeekSlider, value: Float) {}

    override fun onDetached() {}

    companion object {
        private  val layoutResId = OverlayLayouts.toolPanel
        /**
         * This is a single static flag shared by every instance, and it is read at the moment of
         * each touch or pick.
         */
        @JvmField
        var hideOnTouchEnabled = true
    }
}
