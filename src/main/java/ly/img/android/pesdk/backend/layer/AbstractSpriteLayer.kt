/*
 * Base for sprite-style layers that decides from their settings and the video playback time
 * whether they can be moved, selected and drawn. The load and video state models are looked up
 * from the state handler only on first access.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class AbstractSpriteLayer(
    stateHandler: StateHandler,
    private val settings: SpriteLayerSettings
) : DrawLayer(stateHandler) {

    private val loadState: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java)
    }

    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    val isMovable: Boolean
        get() = settings.movable && !settings.isPositionLocked

    /**
     * An enabled layer stays selectable even when the current time is outside its range.
     */
    override val isSelectable: Boolean
        get() = isEnabled || isInTimeRange

    /**
     * Return true if this layer is currently alive at the current time point.
     */
    private val isInTimeRange: Boolean
        get() {
            val startTime = settings.startTime
            val endTime = settings.endTime
            val position = videoState.currentTime

            // Both bounds are inclusive: start 0, end 5000, position 5000 gives true.
            return startTime <= position && position <= endTime
        }

    /**
     * Returns TRUE if this layer should be rendered.
     */
    override fun shouldDrawLayer(): Boolean = isEnabled && videoState.isPlaying || isInTimeRange

}
