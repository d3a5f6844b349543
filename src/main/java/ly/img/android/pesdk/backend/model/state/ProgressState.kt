package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Whether an export is in progress; "ProgressState.EXPORT_START" and "ProgressState.EXPORT_FINISH"
 * tell the views that show it.
 */
class ProgressState : ImglyState() {

  /** Told when the progress starts and ends. */
  interface ProgressListener {
    fun onStart()
    fun onFinish()
  }

  @Volatile
  var isProgressing = false
    private set

  private var progressListener: ProgressListener? = null

  fun setProgressListener(listener: ProgressListener) {
    progressListener = listener
  }

  fun show() {
    isProgressing = true
    progressListener?.onStart()
    dispatchEvent("ProgressState.EXPORT_START")
  }

  fun hide() {
    if (!isProgressing) return
    isProgressing = false
    progressListener?.onFinish()
    dispatchEvent("ProgressState.EXPORT_FINISH")
  }
}
