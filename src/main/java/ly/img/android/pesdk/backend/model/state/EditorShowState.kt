package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.Matrix
import android.graphics.RectF
import android.view.View
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.views.EditorView
import transform.FrameRect
import transform.TransformMatrix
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

  /** The zoom of the stage; the stage always fits the shown part of the image. */
  fun getZoom() = getScale()

  /** True while the image's outline is drawn over the stage. */
  var isGridVisible = false

  /** The part of the image that the stage shows, in image coordinates; empty for the whole image. */
  private val shownRect = RectF()

  /** Maps image coordinates to the view (the stage), set in [update]. */
  private val imageToScreen = Matrix()

  /** The view that shows the editor, or null while none is attached (headless rendering). */
  private var uiView: View? = null

  fun attachedUiView(): View? = uiView

  /** The attached view, as the editor's preview. */
  fun getEditorView(): EditorView? = uiView as? EditorView

  /** Called by the editor's view when it attaches ([view]) or detaches (null). */
  fun setAttachedUiView(view: View?) {
    uiView = view
  }

  /** Asks the attached view to draw a new frame. */
  fun requestRendering() {
    uiView?.postInvalidate()
  }

  /** Asks the attached view to redraw its UI layers. */
  fun invalidateUi() {
    uiView?.postInvalidate()
  }

  /** A pooled copy of the image to screen transformation; the caller recycles it. */
  fun obtainImageToScreenUITransformation(): TransformMatrix =
    TransformMatrix.obtain().also { synchronized(stageRect) { it.set(imageToScreen) } }

  /** The whole image in image coordinates, the rect that a crop rect is relative to. */
  fun getCropRectSource(): Rect {
    val size = getStateModel(LoadState::class.java).imageSize
    return Rect(0, 0, size.width, size.height)
  }

  /**
   * Shows the [cropRect] (image coordinates, relative to [source]) on the stage. [immediate] is
   * true once the crop is final.
   */
  @Suppress("UNUSED_PARAMETER")
  fun setCropRect(cropRect: RectF, source: Rect, immediate: Boolean) {
    synchronized(stageRect) { shownRect.set(cropRect) }
    update()
  }

  /** Shows the [cropRect] (image coordinates) on the stage as the final crop. */
  @Suppress("UNUSED_PARAMETER")
  fun applyCropRect(cropRect: FrameRect, animate: Boolean) = setCropRect(cropRect, getCropRectSource(), true)

  /** The crop rect on the stage (view coordinates), a pooled rect that the caller recycles. */
  val frameRect: FrameRect
    get() {
      val crop = getStateModel(TransformSettings::class.java).getCropRect()
      synchronized(stageRect) { imageToScreen.mapRect(crop) }
      return crop
    }

  /** False while the whole image shows on the stage instead of only its cropped part. */
  val isShown: Boolean
    get() = shown

  private var shown = true

  fun setShown(shown: Boolean) {
    this.shown = shown
    invalidateUi()
  }

  /**
   * Keeps [point] (view coordinates) where [mappedPoint] is while a crop handle is dragged. The
   * stage always fits the shown crop and has no pan of its own, so nothing moves.
   */
  @Suppress("UNUSED_PARAMETER")
  fun applyZoomedMove(startZoom: Float, mappedPoint: FloatArray, point: FloatArray) = Unit

  /** The image's place on the stage, moved to the origin, mapped by [transformation] into [out]. */
  fun getTransformedRect(transformation: Matrix, out: FrameRect): FrameRect {
    val rect = imageRect
    out.set(0f, 0f, rect.width().toFloat(), rect.height().toFloat())
    transformation.mapRect(out)
    return out
  }

  /** The image's bounds mapped by [transformation], written into [out]. */
  fun getImageRect(transformation: Matrix, out: FrameRect): FrameRect {
    out.set(getCropRectSource())
    transformation.mapRect(out)
    return out
  }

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
      // Panels hand the on-screen y where they start to cover the stage (-1: nothing covers it;
      // a y above the stage's top comes from a panel that isn't laid out yet).
      val height = if (overlapping <= stageRect.top) stageRect.height() else min(stageRect.height(), overlapping - stageRect.top)
      if (size.isEmpty || width <= 0 || height <= 0) {
        imageRectValue.setEmpty()
        imageToScreen.reset()
      } else {
        // The shown part (the crop, or the whole image) is fitted into the stage; the image
        // keeps that scale around it.
        val shown = if (shownRect.isEmpty) RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()) else RectF(shownRect)
        val scale = min(width / shown.width(), height / shown.height())
        val left = (width - shown.width() * scale) / 2f - shown.left * scale
        val top = (height - shown.height() * scale) / 2f - shown.top * scale
        imageRectValue.set(
          Math.round(left), Math.round(top),
          Math.round(left + size.width * scale), Math.round(top + size.height * scale)
        )
        imageToScreen.setScale(scale, scale)
        // The view draws in its own coordinates, so the stage's place on the screen is left out.
        imageToScreen.postTranslate(left, top)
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
