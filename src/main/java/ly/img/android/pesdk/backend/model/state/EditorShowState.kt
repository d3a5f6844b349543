package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import kotlin.math.min

/**
 * What the editor shows: the stage (the part of the screen for the image), the image's place on
 * it, and whether the editor runs. "EditorShowState.TRANSFORMATION" follows each change of the
 * image's place; "EditorShowState.PAUSE", "RESUME" and "SHUTDOWN" follow the editor's life.
 */
class EditorShowState : ImglyState() {

  private val stageRect = Rect()
  private val imageRectValue = Rect()

  /** The height at the bottom of the stage that panels cover, -1 for none. */
  private var overlapping = -1

  /** The flags of this editor, taken from [D] when it starts. */
  private val flags = D

  /** True if the editor only makes a preview, no export of the source. */
  var isPreviewOnly = false

  /** True if an export may run at low priority. */
  var isLowPriority = false

  val stageWidth: Int
    get() = stageRect.width()

  val stageHeight: Int
    get() = stageRect.height()

  fun getStageRect() = Rect(stageRect)

  /** The image fitted into the visible part of the stage, in stage coordinates. */
  val imageRect: Rect
    get() = synchronized(stageRect) { Rect(imageRectValue) }

  val imageRectF: RectF
    get() = RectF(imageRect)

  /** How much the image is enlarged from its size on the stage. */
  fun getScale() = 1f

  fun hasFlag(flag: Int) = (flags and flag) == flag

  /**
   * Starts the editor with the source info.
   */
  fun onStart() {
    getStateModel(LoadState::class.java).load()
    update()
  }

  fun onResultReady() {
    dispatchEvent("EditorShowState.RESULT_READY")
  }

  fun pause() = dispatchEvent("EditorShowState.PAUSE")

  fun resume() = dispatchEvent("EditorShowState.RESUME")

  fun stop() = dispatchEvent("EditorShowState.SHUTDOWN")

  /**
   * Sets where the stage is on the screen and how big it is.
   */
  fun setViewport(x: Int, y: Int, width: Int, height: Int) {
    synchronized(stageRect) { stageRect.set(x, y, x + width, y + height) }
    update()
  }

  fun setOverlapping(height: Int) {
    overlapping = height
    update()
  }

  /**
   * Fits the image into the part of the stage that no panel covers.
   */
  fun update() {
    val size = getStateModel(LoadState::class.java).imageSize
    synchronized(stageRect) {
      val width = stageRect.width()
      val height = stageRect.height() - overlapping.coerceAtLeast(0)
      if (size.isEmpty || width <= 0 || height <= 0) {
        imageRectValue.setEmpty()
      } else {
        val scale = min(width.toFloat() / size.width, height.toFloat() / size.height)
        val imageWidth = Math.round(size.width * scale)
        val imageHeight = Math.round(size.height * scale)
        val left = (width - imageWidth) / 2
        val top = (height - imageHeight) / 2
        imageRectValue.set(left, top, left + imageWidth, top + imageHeight)
      }
    }
    dispatchEvent("EditorShowState.TRANSFORMATION")
  }

  companion object {
    /** The flags of new editors; bit 2: the image may be zoomed. */
    @JvmStatic
    var D = 2
  }
}
