package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlResource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest

/**
 * The base class of all [Layer] that handle [onMotionEvent] and [render] a [Layer] to the output
 *
 * @property isIncomplete this value is `true` if a [DrawLayer] have more to render. It can be set with [flagAsIncomplete].
 * @property needSetup this value is `true` while [glSetup] still has to run. It is set again after a gl context loss.
 * @property needBlocksInit internal status check.
 * @property glContextDestroyDetectionDummy dummy use to detect a gl context loss
 */
abstract class DrawLayer(stateHandler: StateHandler) :
  GlLayerBase(stateHandler) {

  private var glContextDestroyDetectionDummy: GlResource? = null
  var isIncomplete = false
    private set
  private var needBlocksInit = true
  protected var needSetup = true

  /** drops the reference to the gl context loss detection dummy */
  @Suppress("unused")
  protected fun finalize() {
    glContextDestroyDetectionDummy = null
  }

  /**
   * A [DrawLayer] can have more to render. This is to indicate that the rendering is not
   * complete, so that [glDrawLayer] returns `false`.
   *
   * @see isIncomplete
   */
  fun flagAsIncomplete() {
    isIncomplete = true
  }

  /**
   * Runs the pending setup and draws the layer. Returns `false` if the setup is not done or the drawing is incomplete.
   */
  @Throws(InterruptedException::class)
  fun glDrawLayer(requested: RenderRequest): Boolean {
    // Cleared on every call; onDrawLayer can call flagAsIncomplete to make this call return false.
    isIncomplete = false
    // Order per setup: the setup block initializers, then glSetup, then afterGlSetupDone, and only
    // then drawing.
    if (needBlocksInit) {
      needBlocksInit = false
      needSetup = true
      // On a rebind this also forwards to this layer's onRebound.
      glContextDestroyDetectionDummy = object : GlResource() {
        override fun onRebound() {
          super.onRebound()
          needBlocksInit = true
          needSetup = true
          this@DrawLayer.onRebound()
        }

        override fun onRelease() {
          needBlocksInit = true
          needSetup = true
        }
      }
      for (setupBlock in setupBlocks) {
        setupBlock.invokeInitializer()
      }
    }
    if (needSetup) {
      // If glSetup returns false, it is retried on the next call. afterGlSetupDone runs once per
      // successful setup.
      needSetup = !glSetup()
      if (!needSetup) {
        afterGlSetupDone()
      }
    }
    if (!needSetup) {
      // When shouldDrawLayer returns false, nothing is drawn but the call still returns true.
      if (shouldDrawLayer()) {
        onDrawLayer(requested)
      }

      return !isIncomplete
    }

    return false
  }

  /** @see needSetup */
  val isSetupDone: Boolean
    get() = !needSetup

  /** same as the super class, but also trigger a new call of [GlLayerBase.render]. */
  override fun onActivated() {
    // Requests a render so the output reflects the changed enabled state.
    super.onActivated()
    render()
  }

  /** same as the super class, but also trigger a new call of [GlLayerBase.render]. */
  override fun onDeactivated() {
    super.onDeactivated()
    render()
  }

  /**
   * Draws the layer. Only called after a successful [glSetup] and if [shouldDrawLayer] returns `true`.
   *
   * @see glSetup
   */
  @Throws(InterruptedException::class)
  protected abstract fun onDrawLayer(requested: RenderRequest)

  /**
   * This call happen after the setup
   */
  protected open fun afterGlSetupDone() = Unit

  protected open fun shouldDrawLayer() = true

  /**
   * This event is called when the gl context loss detection dummy is rebound.
   */
  open fun onRebound() = Unit
}
