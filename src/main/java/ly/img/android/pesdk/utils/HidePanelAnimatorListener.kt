package ly.img.android.pesdk.utils

import android.animation.Animator
import android.view.View

/**
 * Shows the views when their show or hide animation starts, and hides the ones that the
 * animation has left fully transparent when it ends, so an invisible panel takes no touches; a
 * view hidden meanwhile by its panel stays hidden.
 */
class HidePanelAnimatorListener(vararg views: View?) : Animator.AnimatorListener {
  private val views: List<View> = views.filterNotNull()

  override fun onAnimationStart(animation: Animator) {
    views.forEach { it.visibility = View.VISIBLE }
  }

  override fun onAnimationEnd(animation: Animator) {
    views.forEach { if (it.alpha == 0f) it.visibility = View.INVISIBLE }
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}
}
