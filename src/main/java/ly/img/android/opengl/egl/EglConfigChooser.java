/*
 * Asks EGL for a single frame-buffer config that matches a fixed attribute list and returns it. If
 * the query fails or finds no match, the EGL error code is passed to
 * EglSurfaceManager.throwFailure.
 */
package ly.img.android.opengl.egl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGBA8888 config that can render with OpenGL ES 2.0, without depth or stencil buffer.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
  /**
   * EGL10 defines no constant for the ES 2.0 renderable-type bit, so it is declared here.
   */
  private static final int EGL_OPENGL_ES2_BIT = 4;

  private static final int[] ATTRIBUTES = {
      EGL10.EGL_RED_SIZE, 8,
      EGL10.EGL_GREEN_SIZE, 8,
      EGL10.EGL_BLUE_SIZE, 8,
      EGL10.EGL_ALPHA_SIZE, 8,
      EGL10.EGL_DEPTH_SIZE, 0,
      EGL10.EGL_STENCIL_SIZE, 0,
      EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
      EGL10.EGL_NONE
  };

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    int[] count = new int[1];
    EGLConfig[] configs = new EGLConfig[1];
    // With room for only one config, count ends up 0 or 1, and the first match EGL reports is the
    // one returned.
    if (!egl.eglChooseConfig(display, ATTRIBUTES, configs, 1, count) || count[0] <= 0) {
      EglSurfaceManager.throwFailure("eglChooseConfig", egl.eglGetError());
    }
    return configs[0];
  }
}
