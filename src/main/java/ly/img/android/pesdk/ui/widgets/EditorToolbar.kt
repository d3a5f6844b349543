/*
 * Keeps the editor's top bar in step with UiStateMenu. On attach it finds the StateHandler of its
 * context and registers, which makes it receive tool stack changes. Each change shows close and
 * save for the root menu, or cancel and accept for a tool, and sets the title from UiState. Button
 * clicks reach the menu state only while the bar is attached.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * The editor's top bar: in the main menu it offers close and save, in a tool cancel and accept;
 * between them the title of the open tool.
 */
class EditorToolbar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  private var stateHandler: StateHandler? = null

  /**
   * Null before attach and after detach, so clicks at those times do nothing.
   */
  private val menuState: UiStateMenu?
    get() = stateHandler?.get(UiStateMenu::class)

  override fun onFinishInflate() {
    super.onFinishInflate()
    findViewById<View>(R.id.imgly_editor_close).setOnClickListener { menuState?.onCloseClicked() }
    findViewById<View>(R.id.imgly_editor_save).setOnClickListener { menuState?.onSaveClicked() }
    findViewById<View>(R.id.imgly_editor_cancel).setOnClickListener { menuState?.onCancelClicked() }
    findViewById<View>(R.id.imgly_editor_accept).setOnClickListener { menuState?.onAcceptClicked() }
  }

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
    // Cleared so that later clicks and calls to onToolStackChanged do nothing.
    stateHandler = null
  }

  fun onToolStackChanged() {
    val stateHandler = stateHandler ?: return
    val menuState = stateHandler[UiStateMenu::class]
    val inRoot = menuState.isRootOnly
    val currentPanel = menuState.currentPanel
    findViewById<View>(R.id.imgly_editor_close).visibility = if (inRoot) VISIBLE else GONE
    findViewById<View>(R.id.imgly_editor_save).visibility = if (inRoot) VISIBLE else GONE
    // Inside a tool, each button shows only if the current panel allows it, so a panel that is
    // neither cancelable nor acceptable leaves the bar without these buttons.
    findViewById<View>(R.id.imgly_editor_cancel).visibility =
      if (!inRoot && currentPanel.isCancelable) VISIBLE else GONE
    findViewById<View>(R.id.imgly_editor_accept).visibility =
      if (!inRoot && currentPanel.isAcceptable) VISIBLE else GONE

    val uiState = stateHandler[UiState::class]
    uiState.setMenuState(menuState)
    // The title is read only after UiState is given the menu state; with no selected title it is
    // empty.
    findViewById<TextView>(R.id.imgly_editor_title).text =
      uiState.selectedTitle?.let { context.getString(it.titleRes) } ?: ""
  }
}
