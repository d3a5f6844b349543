package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.CallSet
import textures.RenderTarget

/**
 * Chain GL operations.
 */
class OperationPipeline(
  private val stateHandler: StateHandler,
  /**
   * The width this GL context is expected to render for
   */
  val width: Int,
  /**
   * The height this GL context is expected to render for
   */
  val height: Int
) : GlOperation.OnOperationChangedListener {
  private val operations = object : CallSet<GlOperation>() {}

  /**
   * Callback that is notified when an operation of the pipeline changes.
   */
  var callback: Callback? = null

  /**
   * Adds the given operation to the end of the pipeline
   */
  private fun addOperation(operation: GlOperation) {
    // Binding and sizing come before registering and appending, so the operation is set up before
    // the state handler or the pipeline can reach it.
    operation.bindStateHandler(stateHandler)
    operation.setSize(width, height)
    operation.setOnOperationChangedListener(this)
    this.stateHandler.register(operation)

    operations.addCall(operation)
  }

  //region Callback

  /**
   * Notifies the callback that an operation of the pipeline has changed.
   */
  override fun onOperationChanged(operation: GlOperation) {
    // Any change in any operation fires the same callback, and the changed operation is not passed
    // on. Nothing happens while no callback is set.
    callback?.onChanged()
  }

  /**
   * Releases the pipeline and all resources within. You must recreate the whole pipeline to use it
   * further
   */
  fun release() {
    // Each operation frees its GL resources and is unregistered before the list is emptied.
    operations.forEach {
      it.releaseGlContext()
      stateHandler.unregister(it)
    }

    operations.clear()
  }
  //endregion

  /**
   * Passes the given source through the [operations] chain and returns the result.
   *
   * @param requestSource the source texture as a start point.
   */
  fun applyOperations(requestSource: RenderTarget?, isFinalRender: Boolean): RenderTarget? {
    // Each operation gets the previous one's output. An empty pipeline returns requestSource
    // unchanged, null included.
    var result = requestSource
    for (glOperation in operations) {
      result = if (glOperation is GlScreenOperation)
        // If the operation is a instance of `GlScreenOperation` we have to
        // pass a `isFinalRendering` value
        glOperation.renderScreen(result, isFinalRender)
      else
        glOperation.render(result)
    }
    return result
  }

  /**
   * Defines all operations of the pipeline in order of their execution. `operations` may
   * include any subclass of [GlOperation].
   *
   * This call will clear all existing operations.
   */
  fun setOperations(vararg operations: Class<out GlOperation>) {
    release()

    for (operation in operations) {
      // Needs a no-arg constructor. A failure is rethrown unchecked, and operations added before
      // it stay in the pipeline.
      val glOperation = try {
        operation.newInstance()
      } catch (e: InstantiationException) {
        throw RuntimeException(e)
      } catch (e: IllegalAccessException) {
        throw RuntimeException(e)
      }
      addOperation(glOperation)
    }
  }

  /**
   * Interface definition for a callback to be invoked when an operation of a
   * [OperationPipeline] changes.
   */
  interface Callback {
    /**
     * Called when an operation of a [OperationPipeline] changes.
     */
    fun onChanged()
  }
}
