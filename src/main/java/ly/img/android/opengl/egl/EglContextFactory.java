/*
 * Creates contexts for OpenGL ES 2.0 that share objects with no other context, and destroys them.
 * A failed destroy is passed to EglSurfaceManager.throwFailure with the EGL error code.
 */
package ly.img.android.opengl.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates OpenGL ES 2.0 contexts and destroys them.
 */
public class EglContextFactory implements GLSurfaceView.EGLContextFactory {
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  @Override
  public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
    // Without this attribute EGL creates an ES 1.x context, because the client version defaults to
    // 1.
    int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
    // On failure, EGL returns EGL_NO_CONTEXT rather than throwing.
    return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
  }

  @Override
  public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
    if (!egl.eglDestroyContext(display, context)) {
      EglSurfaceManager.throwFailure("eglDestroyContext", egl.eglGetError());
    }
  }
}
