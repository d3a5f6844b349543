package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter

/**
 * A horizontal list of the items of an [ItemAdapter].
 */
open class HorizontalListView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  init {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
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
