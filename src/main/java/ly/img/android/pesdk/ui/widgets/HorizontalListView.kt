package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem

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

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)
    fillSpace()
  }

  /**
   * Shares the width that the other items leave free among the [SpaceFillItem]s, by their
   * multipliers, once all items show.
   */
  private fun fillSpace() {
    val itemAdapter = adapter as? ItemAdapter ?: return
    val fillItems = itemAdapter.data.filterIsInstance<SpaceFillItem>()
    if (fillItems.isEmpty() || childCount < itemAdapter.itemCount) return
    var used = 0
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      val position = getChildAdapterPosition(child)
      if (position != NO_POSITION && itemAdapter.getItem(position) !is SpaceFillItem) {
        used += child.width
      }
    }
    val free = (width - paddingLeft - paddingRight - used).coerceAtLeast(0)
    val parts = fillItems.sumOf { it.multiplier }.coerceAtLeast(1)
    for (item in fillItems) {
      if (item.fillSize != free * item.multiplier / parts) {
        item.setRatio(free, parts)
        // The adapter can't be told of a change while the list lays out.
        post { itemAdapter.updateItem(item) }
      }
    }
  }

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
