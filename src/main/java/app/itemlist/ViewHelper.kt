package app.itemlist

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * View geometry helpers of the panels.
 */
object ViewHelper {

  /**
   * The part of the window that the view's root is visible in (without the soft keyboard).
   */
  @JvmStatic
  fun getVisibleFrame(view: View): Rect {
    val rect = Rect()
    view.getWindowVisibleDisplayFrame(rect)
    return rect
  }

  /**
   * The top of the view on the screen, without its translation.
   */
  @JvmStatic
  fun getTopOnScreen(view: View): Float {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return location[1] - view.translationY
  }

  /**
   * Runs the block for this view and each view below it.
   */
  fun View.applyToViews(block: (View) -> Unit) {
    block(this)
    if (this is ViewGroup) {
      for (i in 0 until childCount) {
        getChildAt(i).applyToViews(block)
      }
    }
  }
}
