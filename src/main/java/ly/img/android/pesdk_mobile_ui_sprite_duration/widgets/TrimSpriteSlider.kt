package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider

/**
 * The time line of the sprite duration tool: its handles show and set the time in which the
 * selected sprite layer shows (its start time and end time), and leave the video's trim alone. They
 * take touches only while its controls are enabled (the panel disables them while the video plays).
 */
open class TrimSpriteSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TrimSlider(context, attrs, defStyleAttr) {

  private val sprite: SpriteLayerSettings?
    get() = stateHandler?.get(LayerListSettings::class)?.selected as? SpriteLayerSettings

  override var rangeStart: Long
    get() = sprite?.startTime ?: 0L
    set(value) {
      sprite?.let { it.startTime = value.coerceAtMost(it.endTime) }
    }

  override var rangeEnd: Long
    get() = sprite?.endTime ?: Long.MAX_VALUE
    set(value) {
      sprite?.let { it.endTime = value.coerceAtLeast(it.startTime) }
    }

  fun setControlsEnabled(enabled: Boolean) {
    isEnabled = enabled
  }

  override fun onTouchEvent(event: MotionEvent) = isEnabled && super.onTouchEvent(event)
}
