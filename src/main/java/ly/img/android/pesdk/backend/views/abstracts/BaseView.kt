package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.AppContext

/**
 * Base of the editor's plain container views: a frame that lays its children over one another.
 * A view made without a context takes the application's.
 */
abstract class BaseView @JvmOverloads constructor(
  context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context ?: AppContext.getContext(), attrs, defStyle)
