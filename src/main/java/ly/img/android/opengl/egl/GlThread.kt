package ly.img.android.opengl.egl

import android.util.Log
import ly.img.android.opengl.canvas.GlResource
import java.util.concurrent.LinkedBlockingQueue

/**
 * The thread that owns the offscreen GL context (see [EglSurfaceManager]) and runs every posted GL
 * task in order. When the context is made, every [GlResource] is rebound; when it ends, they are
 * released.
 */
class GlThread private constructor() : Thread("GlThread") {
  private val queue = LinkedBlockingQueue<Runnable>()
  @Volatile
  private var running = true

  /** Runs [runnable] on this thread after the tasks posted before it. */
  fun post(runnable: Runnable) {
    queue.put(runnable)
  }

  /** Ends the thread after the tasks already posted; its context is destroyed. */
  fun quit() {
    post(Runnable {
      running = false
      synchronized(GlThread::class.java) {
        if (instance === this) instance = null
      }
    })
  }

  override fun run() {
    // Making the manager already touches EGL, so a failing EGL is caught here as well; the
    // tasks still run (without a GL context).
    val surfaceManager = try {
      EglSurfaceManager(EglConfigChooser(), EglContextFactory()).also { it.initialize() }
    } catch (e: Throwable) {
      Log.e("GlThread", "EGL setup failed", e)
      null
    }
    GlResource.reboundAll()
    try {
      while (running) {
        try {
          queue.take().run()
        } catch (e: InterruptedException) {
          running = false
        }
      }
    } finally {
      GlResource.releaseAll()
      try {
        surfaceManager?.destroy()
      } catch (e: Throwable) {
        Log.e("GlThread", "EGL teardown failed", e)
      }
      synchronized(GlThread::class.java) {
        if (instance === this) instance = null
      }
    }
  }

  companion object {
    private var instance: GlThread? = null

    /** The running GL thread, started on first use. */
    @JvmStatic
    fun getInstance(): GlThread = synchronized(GlThread::class.java) {
      instance ?: GlThread().also {
        instance = it
        it.start()
      }
    }
  }
}
