package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ly.img.android.pesdk.ui.widgets.ConfirmPopup.ConfirmListener
import popupresources.PopupIds
import common.ItemDefaults
import uiresources.UiIds

@Suppress("MemberVisibilityCanBePrivate")
/**
 * Class to ask for user feedback
 */
open class ConfirmPopup(context: Context) : RelativeLayout(context) {
  companion object {
    /**
     * @param rootView View where the popup was added and now can be closed again
     * @return `true` if there was a popup and it was dismissed, `false` if there is no showing
     *          ConfirmPopup
     */
    fun dismissIfShown(rootView: View): Boolean {
      // Throws ClassCastException if rootView is not a ViewGroup. The lookup finds a popup only
      // through the id that showIn assigns.
      val confirmPopup = (rootView as ViewGroup).findViewById<View>(PopupIds.ui_popup_confirm)
          as? ConfirmPopup

      if (confirmPopup != null) {
        // Dismissing from outside counts as a negative answer, so the listener receives false
        // before the popup is removed.
        confirmPopup.negativeClickListener.onClick(confirmPopup)
        return true;
      }
      return false
    }
  }

  private var listener: ConfirmListener? = null
  private var hostView: ViewGroup? = null

  /**
   * This one instance serves the negative button, the close button and dismissIfShown, so all
   * three report the same result.
   */
  private val negativeClickListener = View.OnClickListener {
    onNegativeClick(it)
  }

  private val positiveClickListener = View.OnClickListener {
    onPositiveClick(it)
  }

  init {
    val childView = View.inflate(context, ItemDefaults.ui_popup_confirm, this)

    childView.findViewById<View>(UiIds.ui_popup_confirm_positive)
        .setOnClickListener(positiveClickListener)
    childView.findViewById<View>(UiIds.ui_popup_confirm_negative)
        .setOnClickListener(negativeClickListener)
    childView.findViewById<View>(UiIds.ui_popup_confirm_close)
        .setOnClickListener(negativeClickListener)
  }

  private fun onPositiveClick(view: View?) {
    listener?.onResult(true)
    dismiss()
  }

  private fun onNegativeClick(view: View?) {
    listener?.onResult(false)
    dismiss()
  }

  /**
   * Dismisses the popup
   */
  open fun dismiss() {
    // hostView is null when the popup is not shown, so a second dismiss is a no-op.
    hostView?.let {
      it.removeView(this)
      hostView = null
    }
  }

  /**
   * Sets the result listener that is called on user choice
   *
   * @param listener a Kotlin lambda that receives the result
   * @return this object
   */
  open fun setListener(listener: (boolean: Boolean) -> Unit): ConfirmPopup {
    this.listener = ConfirmListener {
      listener(it)
    }
    return this
  }

  /**
   * Shows the popup in a [ViewGroup]
   */
  open fun showIn(rootView: View) {
    // Calling this while the popup is already shown does nothing; hostView is cleared again only
    // by dismiss.
    if (hostView == null) {
      val root = (rootView as ViewGroup)
      // dismissIfShown finds the popup through this id.
      id = PopupIds.ui_popup_confirm
      root.addView(this)

      hostView = root

      // animate show
      this.alpha = 0f
      // Alpha is set to 0 first so the 300 ms fade always starts from fully transparent.
      val animatorSet = AnimatorSet()
      val fadeInAnim =
          ObjectAnimator.ofFloat(this, "alpha", this.alpha, 1f)
      animatorSet.playTogether(fadeInAnim)
      animatorSet.duration = 300
      animatorSet.start()
    }
  }

  /**
   * Assigns strings and shows the popup
   *
   * @param rootView view wher eto host this popup
   * @param title Sets the title of the popup
   * @param message the question to the user
   * @param positiveText the positive option
   * @param negativeText the negative option
   */
  open fun show(rootView: View, title: String? = null, message: String? = null,
      positiveText: String? = null, negativeText: String? = null) {
    // A null argument keeps the text already in the layout, including text from an earlier call.
    title?.let {
      findViewById<TextView>(UiIds.ui_popup_confirm_title)?.text = title
    }
    message?.let {
      findViewById<TextView>(UiIds.ui_popup_confirm_text)?.text = message
    }
    positiveText?.let {
      findViewById<TextView>(UiIds.ui_popup_confirm_positive)?.text = positiveText
    }
    negativeText?.let {
      findViewById<TextView>(UiIds.ui_popup_confirm_negative)?.text = negativeText
    }
    showIn(rootView)
  }

  fun interface ConfirmListener {
    fun onResult(confirmed: Boolean)
  }
}
