package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A container that can be expanded over the panel and collapsed back to its start height.
 */
open class DraggableExpandView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * Slides the view up by its own height, out from its collapsed place.
   */
  fun expand() {
    animate().translationY(-height.toFloat()).start()
  }

  /**
   * Slides the view back to its collapsed place.
   */
  fun collapse() {
    animate().translationY(0f).start()
  }
}
