/*
 * A RecyclerView that always lays its items out in one top-to-bottom column, set up as soon as the
 * view is built.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list of the items of an [ly.img.android.pesdk.ui.adapter.ItemAdapter].
 */
open class VerticalListView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  init {
    // Not reversed, so the first item sits at the top.
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
  }
}
