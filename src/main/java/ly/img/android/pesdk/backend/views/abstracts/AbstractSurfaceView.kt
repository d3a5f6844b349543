package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A surface of the editor's screen that is drawn by GL: rendering starts once the surface exists
 * while rendering is enabled. GL work goes to the GL thread through [queueEvent].
 */
abstract class AbstractSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  SurfaceView(context, attrs), SurfaceHolder.Callback {

  protected val stateHandler: StateHandler = StateHandler.findInViewContext(context)

  private var renderingEnabled = true
  private var surfaceReady = false

  init {
    holder.addCallback(this)
  }

  /**
   * Starts drawing to the surface. @return true when it started
   */
  abstract fun startRendering(): Boolean

  open fun pause() {}

  fun setRenderingEnabled(enabled: Boolean) {
    renderingEnabled = enabled
    if (enabled && surfaceReady) startRendering()
  }

  fun queueEvent(event: Runnable) = ThreadUtils.postToGLThread(event)

  override fun surfaceCreated(holder: SurfaceHolder) {
    surfaceReady = true
    if (renderingEnabled) startRendering()
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

  override fun surfaceDestroyed(holder: SurfaceHolder) {
    surfaceReady = false
  }
}
