package ly.img.android.pesdk.utils

import android.animation.Animator

/**
 * An animator listener made of lambdas; a cancelled animation still ends.
 */
class AnimatorCallbacks(
  private val onStart: (() -> Unit)? = null,
  private val onEnd: (() -> Unit)? = null
) : Animator.AnimatorListener {
  override fun onAnimationStart(animation: Animator) {
    onStart?.invoke()
  }

  override fun onAnimationEnd(animation: Animator) {
    onEnd?.invoke()
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}
}
