package ly.img.android.pesdk.backend.operator.rox.saver

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import app.settings.GlProgramShapeDraw
import textures.GlFrameBufferTexture
import textures.RenderTarget
import transform.FrameRect
import yj.TextureRequestPool

/**
 * Writes the export in chunks: [RoxSaveOperation] calls [doAChunkOfWork] once per render pass
 * until [isFinished]. A saver goes through [startExport], then [processChunk] until that reports
 * the last chunk, then [finishingExport].
 */
abstract class AbstractRoxSaver(protected val saveOperation: RoxSaveOperation) {

  protected enum class ChunkResult { NOT_DONE, DONE }

  private enum class Step { START, PROCESS, FINISH, DONE }

  private var step = Step.START
  private var chunkIndex = 0

  /** Set by the operation while the editor is in the background; a saver may then work slower. */
  var lowPriority = false

  protected val stateHandler: StateHandler
    get() = saveOperation.stateHandler

  protected val saveState: EditorSaveState
    get() = stateHandler.getStateModel(EditorSaveState::class.java)

  private var copyShape: GlRect? = null
  private var copyProgram: GlProgramShapeDraw? = null

  fun doAChunkOfWork(): RenderTarget? {
    var texture: RenderTarget? = null
    when (step) {
      Step.START -> {
        startExport()
        step = Step.PROCESS
      }
      Step.PROCESS -> {
        val result = processChunk(chunkIndex++)
        texture = result.second
        if (result.first == ChunkResult.DONE) step = Step.FINISH
      }
      Step.FINISH -> {
        finishingExport()
        step = Step.DONE
      }
      Step.DONE -> {}
    }
    return texture
  }

  fun isFinished(): Boolean = step == Step.DONE

  /** The GL context was made again: GL objects made earlier are gone. */
  open fun onGlContextCreated() {
    copyShape = null
    copyProgram = null
  }

  protected abstract fun startExport()

  /** Does chunk [index]; returns whether it was the last one and the texture it rendered. */
  protected abstract fun processChunk(index: Int): Pair<ChunkResult, RenderTarget?>

  protected abstract fun finishingExport()

  /** The region of the image that the export shows: the crop, or the whole image without one. */
  protected fun obtainExportRegion(): FrameRect {
    return if (stateHandler.hasStateModel(TransformSettings::class.java)) {
      stateHandler.getStateModel(TransformSettings::class.java).getCropRect()
    } else {
      val size = stateHandler.getStateModel(LoadState::class.java).imageSize
      FrameRect.obtain(0, 0, size.width, size.height)
    }
  }

  /** Renders the export chain up to the save operation for [region] at full resolution. */
  protected fun requestExportTexture(region: FrameRect): RenderTarget {
    val request = TextureRequestPool.obtain()
    request.setPreviewMode(false)
    request.setRegion(region)
    val texture = saveOperation.requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  /** [texture] as a frame-buffer texture of [width] x [height], drawn into [target] where needed. */
  protected fun toFrameBuffer(texture: RenderTarget, width: Int, height: Int, target: GlFrameBufferTexture): GlFrameBufferTexture {
    if (texture is GlFrameBufferTexture && texture.textureWidth == width && texture.textureHeight == height) {
      return texture
    }
    target.changeSize(width, height)
    target.startRecord(true)
    copyToScreen(texture)
    target.stopRecord()
    return target
  }

  /** Draws [texture] over the whole of what is drawn into now. */
  protected fun copyToScreen(texture: RenderTarget) {
    val shape = copyShape ?: GlRect().also { copyShape = it }
    val program = copyProgram ?: GlProgramShapeDraw().also { copyProgram = it }
    shape.enable(program)
    program.setUniformImage(texture)
    shape.draw()
    shape.disable()
  }
}
