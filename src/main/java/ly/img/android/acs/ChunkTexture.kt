/*
 * Shows the camera preview by handing it to a CameraRenderer built on the shared CameraManager and
 * this view's state handler. setPreview passes the preview and the current rendering flag to the
 * renderer, then marks the camera state ready. Rendering starts on the GL thread id, and pause is
 * queued as an event.
 */
package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.camera.core.Preview
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.views.abstracts.AbstractSurfaceView
import ly.img.android.pesdk.utils.ThreadUtils
import render.CameraRenderer

class ChunkTexture(context: Context, attrs: AttributeSet? = null)
  : AbstractSurfaceView(context, attrs),
    CameraRenderer.Callback, CameraView.PreviewTarget {
  private var cameraManager: CameraManager
  private val renderer: CameraRenderer
  private var renderEnabled = true

  init {
    // Because this is the shared instance from getInstance, every view works with the same camera
    // state.
    cameraManager = CameraManager.getInstance(context)
    renderer = CameraRenderer(cameraManager, this, stateHandler)
  }

  fun setPreview(preview: Preview) {
    applyPreview(preview, renderEnabled)

  }

  /**
   * Synchronized so that the flag and the renderer's preview change together. notifyIsReady fires
   * only after the renderer has received the preview.
   */
  @Synchronized
  private fun applyPreview(preview: Preview, renderEnabled: Boolean) {
    this.renderEnabled = renderEnabled
    renderer.setPreview(preview, renderEnabled)
    stateHandler.getStateModel(CameraState::class).notifyIsReady()
  }

  override fun disableRendering() {
    setRenderingEnabled(false)
  }

  protected val cameraRenderer: CameraRenderer
    get() = renderer

  /**
   * Starts the renderer with the thread id from ThreadUtils.getGlThread and always reports
   * success.
   */
  override fun startRendering(): Boolean {
    val threadId = ThreadUtils.getGlThread()
    renderer.start(threadId)
    return true
  }


  private var lastWidth = 0
  private var lastHeight = 0
  /**
   * The new size is recorded before the superclass handles the change.
   */
  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    lastWidth = width
    lastHeight = height
    super.onSizeChanged(width, height, oldWidth, oldHeight)
  }

  /**
   * Pauses through queueEvent instead of calling the renderer directly on the caller's thread.
   */
  override fun pause() {
    queueEvent { renderer.pause() }
  }

  override fun refreshPreview() {
    renderer.refresh()
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    super.surfaceCreated(holder)
  }
}
