package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A small view drawn with GL: [onDrawGl] runs on the GL thread for each frame that [requestRender]
 * asks for (a draw of the view asks for one). Subclasses draw their GL objects, made on the GL
 * thread through delegates.GlObjectFactory, and ask for another frame while [shouldRedraw].
 */
abstract class AbstractGlView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : View(context, attrs, defStyle) {

  @Volatile
  private var renderQueued = false

  /** A frame was asked for after the last one started. */
  @Volatile
  private var renderPending = false

  private val renderTask = Runnable {
    renderQueued = false
    renderPending = false
    onDrawGl()
  }

  /** Draws one frame; runs on the GL thread. */
  protected abstract fun onDrawGl()

  /** True for views that draw a new frame after each one while shown. */
  protected open fun isContinuousDrawing(): Boolean = false

  /**
   * The view is shown again and must load its content anew (e.g. its textures); true asks for a
   * frame.
   */
  protected open fun onLoadRequested(): Boolean = false

  /** Asks for a frame; frames asked for before it is drawn are drawn once. */
  fun requestRender() {
    renderPending = true
    if (!renderQueued) {
      renderQueued = true
      ThreadUtils.postToGLThread(renderTask)
    }
  }

  /** Whether another frame is due: one was asked for while drawing, or the view draws continuously. */
  protected fun shouldRedraw(): Boolean = renderPending || (isContinuousDrawing() && isShown)

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (onLoadRequested()) requestRender()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    requestRender()
  }
}
