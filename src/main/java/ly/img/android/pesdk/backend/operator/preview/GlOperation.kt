package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.opengl.canvas.GlResource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import textures.RenderTarget

/**
 * One step of an [OperationPipeline]: it reads the state of the editor through its [StateHandler],
 * renders the previous step's texture at the pipeline's size and returns its own result. A step
 * whose parameters change calls [flagAsDirty], which tells the pipeline.
 */
abstract class GlOperation : GlResource() {

  protected lateinit var stateHandler: StateHandler
    private set

  /** The size this operation renders for. */
  protected var width = 0
    private set
  protected var height = 0
    private set

  private var listener: OnOperationChangedListener? = null

  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  fun setSize(width: Int, height: Int) {
    this.width = width
    this.height = height
  }

  fun setOnOperationChangedListener(listener: OnOperationChangedListener?) {
    this.listener = listener
  }

  /** The result of this operation changed: the pipeline is notified. */
  protected fun flagAsDirty() {
    listener?.onOperationChanged(this)
  }

  /** Renders [source] and returns the result; runs on the GL thread. */
  abstract fun render(source: RenderTarget?): RenderTarget?

  override fun onRelease() {}

  interface OnOperationChangedListener {
    fun onOperationChanged(operation: GlOperation)
  }
}
