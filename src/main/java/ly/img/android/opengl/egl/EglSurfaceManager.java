/*
 * Creates an EGL10 display, config and context through the supplied chooser and factory, then
 * makes the context current on a window surface backed by a 100x100 SurfaceTexture, giving the
 * calling thread a GL context with no visible view. initialize must run before getEglConfig and
 * getEglContext return anything but null. destroy releases the surface, texture, context and
 * display in that order and nulls each one, so repeated calls skip parts already released.
 */
package ly.img.android.opengl.egl;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import ly.img.android.opengl.canvas.GlCanvas2;

import gl.EglErrors;

class EglSurfaceManager {
  private EGLConfig eglConfig;
  private EGL10 egl;
  /**
   * Created with texture name 0 when the object is built, then detached from GL in initialize
   * before it backs the window surface.
   */
  private SurfaceTexture surfaceTexture = new SurfaceTexture(0);
  private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
  private GlCanvas2 glCanvas = new GlCanvas2();
  private EGLDisplay eglDisplay;
  private EglConfigChooser configChooser;
  private EglContextFactory contextFactory;
  private EGLContext eglContext;


  public EglSurfaceManager(EglConfigChooser configChooser, EglContextFactory contextFactory) {
    this.configChooser = configChooser;
    this.contextFactory = contextFactory;
  }

  /**
   * Joins the call name with the readable name of an EGL error code, in the form "message failed:
   * error".
   */
  public static String describeFailure(String message, int errorNumber) {
    return message + " failed: " + EglErrors.getErrorString(errorNumber);
  }

  /**
   * Always throws, carrying the latest EGL error for the named call.
   */
  private void checkEglError(String message) {
    throwFailure(message, egl.eglGetError());
  }

  public static void throwFailure(String message, int errorNumber) {
    throw new RuntimeException(describeFailure(message, errorNumber));
  }

  /**
   * The surface and context are destroyed before eglTerminate releases the display they belong to.
   */
  public void destroy() {
    if (eglSurface != null) {
      egl.eglDestroySurface(eglDisplay, eglSurface);
      eglSurface = null;
    }
    if (surfaceTexture != null) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
    if (eglContext != null) {
      contextFactory.destroyContext(egl, eglDisplay, eglContext);
      eglContext = null;
    }
    if (eglDisplay != null) {
      egl.eglTerminate(eglDisplay);
      eglDisplay = null;
    }
  }

  @NonNull
  public EGLConfig getEglConfig() {
    return eglConfig;
  }

  public EGLContext getEglContext() {
    return eglContext;
  }

  public void initialize() {

    egl = (EGL10) EGLContext.getEGL();

    // Without the default display no config or context can be made, so initialization stops here.
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }

    // eglInitialize fills this with the major and minor EGL version, which is not read afterwards.
    int[] version = new int[2];
    if (!egl.eglInitialize(eglDisplay, version)) {
      throw new RuntimeException("eglInitialize failed");
    }

    eglConfig = configChooser.chooseConfig(egl, eglDisplay);

    eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);

    try {
      // Any exception while detaching or sizing the texture is ignored, so initialization goes on
      // to create the window surface.
      surfaceTexture.detachFromGLContext();
      surfaceTexture.setDefaultBufferSize(100, 100);
    } catch (Exception e) {
      // ignore
    }

    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);

    // The context is checked only after being made current; a null or EGL_NO_CONTEXT result clears
    // the field and throws with the EGL error.
    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
      eglContext = null;
      checkEglError("createContext");
    }

    glCanvas.setSize(100, 100);

  }

}
