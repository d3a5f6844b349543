package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread
import java.util.Collections
import java.util.WeakHashMap

/**
 * Base of everything that owns objects of the GL context (programs, textures, frame buffers,
 * shapes, operations). Each instance is registered while it is reachable; when the GL context is
 * lost every registered resource gets [onRelease], and when a new context is made current it gets
 * [onRebound], so it can rebuild its objects on next use.
 */
abstract class GlResource {

  init {
    resources.add(this)
  }

  /** The GL objects of this resource are gone (context lost or [releaseGlContext]). */
  protected abstract fun onRelease()

  /** A new GL context is current; objects are rebuilt lazily on next use. */
  open fun onRebound() {}

  /** Frees the GL objects of this resource now; must run on the GL thread. */
  fun releaseGlContext() {
    onRelease()
  }

  companion object {
    private val resources: MutableSet<GlResource> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    private fun snapshot(): List<GlResource> = synchronized(resources) { resources.toList() }

    /** Called by the GL thread when its context is destroyed. */
    @JvmStatic
    fun releaseAll() {
      snapshot().forEach { it.onRelease() }
    }

    /** Called by the GL thread when a new context is made current. */
    @JvmStatic
    fun reboundAll() {
      snapshot().forEach { it.onRebound() }
    }

    /** Runs [runnable] on the GL thread: at once when called there, else posted to it. */
    @JvmStatic
    fun runOnGlThread(runnable: Runnable) {
      if (Thread.currentThread() is GlThread) {
        runnable.run()
      } else {
        GlThread.getInstance().post(runnable)
      }
    }
  }
}
