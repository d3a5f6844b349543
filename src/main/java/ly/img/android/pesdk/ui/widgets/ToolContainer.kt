package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * Holds the panels of the editor's open tools: each panel on UiStateMenu's tool stack is attached
 * here; UiStateMenu detaches the panels of the tools it leaves.
 */
class ToolContainer @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

  private var stateHandler: StateHandler? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Set before registering: the registration calls onToolStackChanged at once.
    val stateHandler = StateHandler.findInViewContext(context)
    this.stateHandler = stateHandler
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.unregister(this)
    stateHandler = null
  }

  fun onToolStackChanged() {
    val menuState = stateHandler?.get(UiStateMenu::class) ?: return
    for (entry in menuState.toolStack) {
      if (!entry.panel.isAttached) {
        entry.panel.attach(this)
      }
    }
  }
}
