package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The view in which the editor shows its image. While it is in the window, it is the
 * [EditorShowState]'s attached view.
 */
open class EditorView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  protected val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }

  protected val showState: EditorShowState
    get() = stateHandler[EditorShowState::class]

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    showState.setAttachedUiView(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    showState.setAttachedUiView(null)
  }
}
