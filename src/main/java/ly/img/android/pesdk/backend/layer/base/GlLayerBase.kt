package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import app.AppContext
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import ly.img.android.pesdk.utils.ThreadUtils
import transform.TransformMatrix

/**
 * The base class of all [Layer] that handle [onMotionEvent] and [render] a [Layer] to the output
 *
 * @property isHeadlessRenderer this value is `true` if no UI view is attached to the [EditorShowState].
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

  /** Transformation from image to screen coordinates, updated in [onWorldTransformationChanged]. */
  protected var imageToScreenUITransformation: TransformMatrix = showState.obtainImageToScreenUITransformation()

  /**
   * Evaluated once, so a UI view attached or removed later does not change this value.
   */
  protected val isHeadlessRenderer by lazy { showState.attachedUiView() == null }

  /**
   * Volatile because postIdle, running on the GL thread, reads and writes these flags, and render
   * can be called from other threads.
   */
  @Volatile
  private var hasBusyRedrawRequest = false

  @Volatile
  private var renderIdle = true


  /**
   * Marks a SetupInit whose initializer has not run yet.
   */
  object UnsetValue

  /**
   * A value that is created by [initializer] each time the setup blocks of this layer are initialized.
   */
  inner class SetupInit<T : Any>(private var initializer: () -> T) {
    // Holds [UnsetValue] until [invokeInitializer] ran
    private var value: Any? = UnsetValue

    /**
     * Registers itself with the enclosing layer so that the setup pass of drawLayer or glDrawLayer
     * runs its initializer.
     */
    init {
      setupBlocks.add(this)
    }

    /**
     * Only valid after invokeInitializer ran; before that the stored value is UnsetValue.
     */
    fun getValue(): T {
      return value as T
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = getValue()

    /**
     * Runs again on every setup pass, for example after a GL context loss, and replaces the
     * previous value.
     */
    fun invokeInitializer() {
      value = initializer()
    }

    override fun toString(): String = getValue().toString()
  }

  open fun onWorldTransformationChanged(showState: EditorShowState) {
    // Copies into the existing matrix so holders of that reference see the update, then recycles
    // the obtained one.
    showState.obtainImageToScreenUITransformation().apply { imageToScreenUITransformation.set(this); recycle() }
  }

  /**
   * Coalesces requests. While a render is pending, further calls only set hasBusyRedrawRequest,
   * and postIdle then issues one more render. For example, five calls before postIdle runs lead to
   * two renders.
   */
  @Synchronized
  open fun render() {
    if (renderIdle) {
      renderIdle = false
      if (willDrawUi) {
        postInvalidateUi()

      }
      showState.requestRendering()
      ThreadUtils.postToGLThread(postIdle)
    } else {
      hasBusyRedrawRequest = true
    }
  }


  override val isSelectable: Boolean
    get() = true

  /** Returns `true` if the layer responds to a click with [event]. */
  override fun doRespondOnClick(event: PooledMotionEvent) = false

  /**
   * Receives the motion events of the rendered UI.
   */
  override fun onMotionEvent(event: PooledMotionEvent) = Unit

  abstract fun glSetup(): Boolean

  /**
   * Marks the renderer as idle again and repeats a render request that came in while it was busy.
   */
  private val postIdle = object : ThreadUtils.IdleTask() {
    // Posted to the GL thread by render.
    override fun run() = synchronized(this@GlLayerBase) {
      renderIdle = true
      if (hasBusyRedrawRequest) {
        hasBusyRedrawRequest = false
        render()
      }
    }
  }

  /**
   * Filled by SetupInit constructors; setup passes call invokeInitializer in this order.
   */
  protected val setupBlocks: MutableList<SetupInit<*>> = ArrayList()


  /**
   * Use this to get a resource independent to the surrounding UI activity.
   */
  fun getResources(): Resources = AppContext.getAppResource()

}
