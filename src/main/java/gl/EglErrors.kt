/*
 * Turns EGL and GLES 2.0 error codes into their constant names for logs, and drains the GL error
 * queue. checkErrors calls glGetError until it returns GL_NO_ERROR and logs each code through
 * getErrorString. Like any GL call, it must run on a thread whose GL context is current.
 */
package gl

import android.opengl.GLES20
import android.util.Log
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGL11

/**
 * Names of EGL and GL error codes, and a check of the pending GL errors.
 */
object EglErrors {

  /**
   * Codes outside the listed constants fall back to hex; for example, 4660 gives "0x1234".
   */
  @JvmStatic
  fun getErrorString(error: Int): String = when (error) {
    EGL10.EGL_SUCCESS -> "EGL_SUCCESS"
    EGL10.EGL_NOT_INITIALIZED -> "EGL_NOT_INITIALIZED"
    EGL10.EGL_BAD_ACCESS -> "EGL_BAD_ACCESS"
    EGL10.EGL_BAD_ALLOC -> "EGL_BAD_ALLOC"
    EGL10.EGL_BAD_ATTRIBUTE -> "EGL_BAD_ATTRIBUTE"
    EGL10.EGL_BAD_CONFIG -> "EGL_BAD_CONFIG"
    EGL10.EGL_BAD_CONTEXT -> "EGL_BAD_CONTEXT"
    EGL10.EGL_BAD_CURRENT_SURFACE -> "EGL_BAD_CURRENT_SURFACE"
    EGL10.EGL_BAD_DISPLAY -> "EGL_BAD_DISPLAY"
    EGL10.EGL_BAD_MATCH -> "EGL_BAD_MATCH"
    EGL10.EGL_BAD_NATIVE_PIXMAP -> "EGL_BAD_NATIVE_PIXMAP"
    EGL10.EGL_BAD_NATIVE_WINDOW -> "EGL_BAD_NATIVE_WINDOW"
    EGL10.EGL_BAD_PARAMETER -> "EGL_BAD_PARAMETER"
    EGL10.EGL_BAD_SURFACE -> "EGL_BAD_SURFACE"
    EGL11.EGL_CONTEXT_LOST -> "EGL_CONTEXT_LOST"
    GLES20.GL_INVALID_ENUM -> "GL_INVALID_ENUM"
    GLES20.GL_INVALID_VALUE -> "GL_INVALID_VALUE"
    GLES20.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION"
    GLES20.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY"
    GLES20.GL_INVALID_FRAMEBUFFER_OPERATION -> "GL_INVALID_FRAMEBUFFER_OPERATION"
    else -> "0x" + Integer.toHexString(error)
  }

  /** Logs every pending GL error; returns true if there was one. */
  @JvmStatic
  fun checkErrors(): Boolean {
    var hadError = false
    // GL can hold several error flags at once, and each glGetError call returns and clears one, so
    // the loop runs until none remain.
    var error = GLES20.glGetError()
    while (error != GLES20.GL_NO_ERROR) {
      hadError = true
      Log.e("EglErrors", "GL error: " + getErrorString(error))
      error = GLES20.glGetError()
    }
    return hadError
  }
}
