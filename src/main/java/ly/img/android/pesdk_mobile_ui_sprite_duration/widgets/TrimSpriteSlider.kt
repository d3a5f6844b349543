package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.ui.widgets.TrimSlider

/**
 * The time line of the sprite duration tool; its handles take touches only while its controls are
 * enabled (the panel disables them while the video plays).
 */
open class TrimSpriteSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TrimSlider(context, attrs, defStyleAttr) {

  fun setControlsEnabled(enabled: Boolean) {
    isEnabled = enabled
  }

  override fun onTouchEvent(event: MotionEvent) = isEnabled && super.onTouchEvent(event)
}
