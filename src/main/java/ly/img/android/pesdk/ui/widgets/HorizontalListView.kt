package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter

/**
 * A horizontal list of the items of an [ItemAdapter]. Attached to the window of an editor, it
 * hands the editor's [StateHandler] to [onStateHandlerAttached].
 */
open class HorizontalListView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  init {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
  }

  private var attachedStateHandler: StateHandler? = null

  val stateHandler: StateHandler
    get() = attachedStateHandler ?: StateHandler.findInViewContext(context)

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Outside an editor (no StateHandler in the context) the list works without one.
    attachedStateHandler = try {
      StateHandler.findInViewContext(context)
    } catch (e: IllegalStateException) {
      null
    }
    onStateHandlerAttached(attachedStateHandler)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    onStateHandlerDetached(attachedStateHandler)
    attachedStateHandler = null
  }

  open fun onStateHandlerAttached(stateHandler: StateHandler?) {}

  open fun onStateHandlerDetached(stateHandler: StateHandler?) {}

  fun scrollToPosition(position: Int, smooth: Boolean) {
    if (position < 0) return
    if (smooth) smoothScrollToPosition(position) else scrollToPosition(position)
  }

  fun scrollToItem(item: AdapterItem?) {
    val position = (adapter as? ItemAdapter)?.indexOf(item) ?: -1
    scrollToPosition(position, true)
  }

  /**
   * Selects the item in the adapter and scrolls to it.
   */
  fun select(item: AdapterItem?) {
    (adapter as? ItemAdapter)?.setSelection(item)
    scrollToItem(item)
  }

  /**
   * The view holder now showing the adapter position of this one.
   */
  fun findViewHolder(viewHolder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? =
    findViewHolderForAdapterPosition(viewHolder.adapterPosition)
}
