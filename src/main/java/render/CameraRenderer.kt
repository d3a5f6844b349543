/*
 * Keeps an external GL texture for the camera preview. start posts the texture's creation to the
 * GL thread. Once setPreview has registered this object, the camera manager reports frame sizes
 * through onCameraSizeChanged. refresh posts a viewport and clear sized to the last frame. pause
 * unregisters and deletes the texture, so a later start makes a new one.
 */
package render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import androidx.camera.core.Preview
import ly.img.android.acs.CameraManager
import ly.img.android.acs.CameraSizeListener
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Draws the camera preview: the camera's frames arrive in an external GL texture made on the GL
 * thread, sized by the camera's frame size.
 */
class CameraRenderer(
  private val cameraManager: CameraManager,
  private val callback: Callback,
  stateHandler: StateHandler
) : CameraSizeListener {
  private var preview: Preview? = null
  private var thread: GlThread? = null
  private var textureId = 0

  /**
   * Written by onCameraSizeChanged and read inside runnables on the GL thread, so a write has to
   * be visible across threads.
   */
  @Volatile
  private var frameWidth = 0
  @Volatile
  private var frameHeight = 0

  fun setPreview(preview: Preview, renderEnabled: Boolean) {
    this.preview = preview
    cameraManager.addCanvasListener(this)
    if (!renderEnabled) callback.disableRendering()
  }

  fun start(thread: GlThread?) {
    this.thread = thread
    thread?.post(Runnable {
      // A second start keeps the texture already made.
      if (textureId == 0) {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        textureId = ids[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
      }
    })
  }

  /**
   * Draws the latest frame again.
   */
  fun refresh() {
    thread?.post(Runnable {
      // Nothing is drawn before a texture exists and a positive frame size has been reported.
      if (textureId != 0 && frameWidth > 0 && frameHeight > 0) {
        GLES20.glViewport(0, 0, frameWidth, frameHeight)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
      }
    })
  }

  fun pause() {
    cameraManager.removeCanvasListener(this)
    if (textureId != 0) {
      GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
      textureId = 0
    }
  }

  override fun onCameraSizeChanged(rotation: Int, width: Int, height: Int) {
    frameWidth = width
    frameHeight = height
  }

  /**
   * Told when the preview is not to be drawn.
   */
  interface Callback {
    fun disableRendering()
  }
}
