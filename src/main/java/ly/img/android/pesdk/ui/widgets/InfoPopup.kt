package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import popupresources.PopupIds
import common.ItemDefaults
import uiresources.UiIds

@Suppress("MemberVisibilityCanBePrivate")
/**
 * Popup that shows a title and a message to the user
 */
class InfoPopup constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

  private var listener: InfoPopupListener? = null
  private var hostView: ViewGroup? = null

  private val clickListener = View.OnClickListener { onCloseClick(it) }

  init {
    val childView = View.inflate(context, ItemDefaults.ui_popup_info, this)

    // Both buttons report true, so the listener never receives false.
    childView.findViewById<View>(UiIds.ui_popup_confirm_positive).setOnClickListener(clickListener)
    childView.findViewById<View>(UiIds.ui_popup_confirm_close).setOnClickListener(clickListener)
  }

  private fun onCloseClick(view: View?) {
    listener?.onResult(true)
    dismiss()
  }

  /**
   * Unlike ConfirmPopup, removing the popup here does not notify the listener.
   */
  private fun dismiss() {
    hostView?.removeView(this)
    hostView = null
  }

  /**
   * Sets the result listener that is called on user choice
   *
   * @param listener a Kotlin lambda that receives the result
   * @return this object
   */
  fun setListener(listener: (boolean: Boolean) -> Unit): InfoPopup {
    this.listener = InfoPopupListener {
      listener(it)
    }
    return this
  }

  /**
   * Assigns strings and shows the popup
   *
   * @param title Sets the title of the popup
   * @param message the question to the user
   */
  fun show(title: String, message: String, rootView: View) {
    // While the popup is shown, the whole call is ignored, including the new title and message.
    if (hostView == null) {
      val root = (rootView as ViewGroup)
      findViewById<TextView>(UiIds.ui_popup_confirm_title)?.text = title
      findViewById<TextView>(UiIds.ui_popup_confirm_text)?.text = message

      // This id differs from ConfirmPopup's, so ConfirmPopup.dismissIfShown does not find an
      // InfoPopup.
      id = PopupIds.ui_popup_info

      root.addView(this)

      hostView = root

      // animate show
      this.alpha = 0f
      val animatorSet = AnimatorSet()
      val fadeInAnim =
          ObjectAnimator.ofFloat(this, "alpha", this.alpha, 1f)
      animatorSet.playTogether(fadeInAnim)
      animatorSet.duration = 300
      animatorSet.start()
    }
  }

  fun interface InfoPopupListener {
    fun onResult(confirmed: Boolean)
  }
}
