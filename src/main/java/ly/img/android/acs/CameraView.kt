package ly.img.android.acs

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The camera screen's preview area: it shows the preview target that it is given, filling itself.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
  private var previewTarget: PreviewTarget? = null

  fun setPreview(target: PreviewTarget) {
    if (previewTarget === target) return
    (previewTarget as? View)?.let { removeView(it) }
    previewTarget = target
    (target as? View)?.let {
      addView(it, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
  }

  fun resume() {
    previewTarget?.refreshPreview()
  }

  fun pause() {
    previewTarget?.pause()
  }

  /**
   * What shows the camera frames.
   */
  interface PreviewTarget {
    fun refreshPreview()
    fun pause()
  }

  /**
   * Asked for the file of a capture, then told how it went.
   */
  interface CaptureCallback {
    /**
     * @return where the capture goes, or null to drop it
     */
    fun getOutputUri(): Uri?
    fun onImageCaptured(uri: Uri?)
    fun onImageCaptureFailed(e: Exception?)
  }
}
