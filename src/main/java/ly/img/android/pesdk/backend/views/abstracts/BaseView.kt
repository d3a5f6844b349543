package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the editor's plain container views: a frame that lays its children over one another.
 */
abstract class BaseView @JvmOverloads constructor(
  context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle)
