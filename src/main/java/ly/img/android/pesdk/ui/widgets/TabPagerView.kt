/*
 * Shows one child view at a time as a page and slides between pages horizontally when the page
 * changes. Setting page and adding a child both run invalidPage, which hides every child except
 * the old and new page, animates the pair when both exist, and then calls tabListener. Starting a
 * new slide cancels the one still running.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.abs
import ly.img.android.pesdk.backend.views.abstracts.BaseView
import ly.img.android.pesdk.utils.AnimatorCallbacks

open class TabPagerView protected constructor() : BaseView(null, null) {
  var page: Int = 0
    set(value) {
      invalidPage(value, field)
      field = value
    }

  var pageTitles: MutableList<NamedItem?> = ArrayList()
    private set

  var tabListener: (() -> Unit)? = null
  private var currentAnimator: Animator? = null
  private val pages: List<View>
    get() = List(childCount) { getChildAt(it) }

  /**
   * Re-applies the current page so that a newly added child stays hidden unless it is that page.
   */
  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
    super.addView(child, index, params)
    invalidPage(page)
  }

  override fun addViewInLayout(
    child: View, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean
  ): Boolean {
    val success = super.addViewInLayout(child, index, params, preventRequestLayout)
    invalidPage(page)
    return success
  }

  /**
   * With the default oldPage of -1 there is no old view, so the new page just becomes visible
   * without sliding.
   */
  private fun invalidPage(page: Int, oldPage: Int = -1) {
    val newPageView = pages.getOrNull(page)
    val oldPageView = pages.getOrNull(oldPage)

    for (i in pages) {
      if (i != newPageView && i != oldPageView) {
        i.visibility = View.GONE
      }
    }

    if (page != oldPage) {
      if (oldPageView != null && newPageView != null) {
        val animatorSet = AnimatorSet()
        currentAnimator?.cancel()
        currentAnimator = animatorSet

        val width = width

        // old view will be GONE when animation is finish and need no position change
        if (newPageView.visibility == GONE || abs(newPageView.translationX) >= width - 1) {
          // A hidden or fully offset new page starts one width to the right when moving forward
          // and to the left when moving back, e.g. width 1080 from page 0 to 2 starts at 1080.
          newPageView.translationX =
              (if (oldPage < page) width.toFloat()
              else -width.toFloat())
        }

        val oldOut = ObjectAnimator.ofFloat(
            oldPageView,
            "translationX",
            oldPageView.translationX,
            (if (oldPage < page) -width.toFloat()
            else width.toFloat()
            )
        )
        val newIn = ObjectAnimator.ofFloat(newPageView, "translationX", newPageView.translationX, 0f)

        animatorSet.playTogether(oldOut, newIn)

        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 500

        // The new page becomes visible as the slide starts, and the old one is hidden once it has
        // left.
        animatorSet.addListener(AnimatorCallbacks(
            onStart = { newPageView.visibility = VISIBLE },
            onEnd = { oldPageView.visibility = GONE }
        ))
        animatorSet.start()
      } else {
        oldPageView?.visibility = GONE
        newPageView?.visibility = VISIBLE
      }
    }

    tabListener?.invoke()
  }


  val pageCount: Int
    get() = childCount

  companion object
}
