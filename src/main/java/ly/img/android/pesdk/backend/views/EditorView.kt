package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import config.OperationConfig
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.layer.base.CanvasLayer
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.Renderer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.PooledMotionEvent
import ly.img.android.pesdk.utils.ThreadUtils
import yj.TextureRequestPool
import kotlin.math.hypot

/**
 * The view in which the editor shows its image. While it is in the window, it is the
 * [EditorShowState]'s attached view.
 *
 * Each frame runs the preview chain ([Renderer]) and then the GL layers ([DrawLayer.glDrawLayer],
 * [CanvasLayer.drawLayer]) on the GL thread; on its canvas it shows the loaded image on the stage
 * and the layers' UI ([UiLayerCallbacks.onDrawUI]), and it hands touches to the layers; a tap
 * selects a layer.
 */
open class EditorView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs), Renderer.OperationListener {

  protected val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }

  protected val showState: EditorShowState
    get() = stateHandler[EditorShowState::class]

  /** The preview chain, made on first use. */
  private val renderer: Renderer by lazy {
    Renderer(stateHandler, false).also {
      it.setOperations(*ClassUtils.recursiveClassArrayLoad(OperationConfig.roxOperations, RoxOperation::class.java))
      it.setListener(this)
    }
  }

  /** The colour pipette, shown while [ColorPipetteState] is active. */
  private val pipetteLayer: ColorPipetteLayer by lazy { ColorPipetteLayer(stateHandler) }

  /** The layers shown now, bottom first. */
  @Volatile
  private var layers: List<Layer> = emptyList()

  /** The image drawn on the stage, kept while its size fits. */
  private var stageBitmap: Bitmap? = null

  private val frameTask = Runnable { renderFrame() }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    showState.setAttachedUiView(this)
    stateHandler.register(this)
    updateLayers()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler.unregister(this)
    layers.forEach { it.onDetached() }
    layers = emptyList()
    showState.setAttachedUiView(null)
  }

  /**
   * Takes the layers of the layer list, the crop and focus overlays and, while it is active, the
   * colour pipette; new ones are attached, dropped ones detached.
   */
  fun updateLayers() {
    val layerList = stateHandler[LayerListSettings::class]
    val next = ArrayList<Layer>()
    layerList.acquireLock()
    try {
      layerList.layerSettingsList.forEach { next.add(it.layer) }
    } finally {
      layerList.releaseLock()
    }
    next.add(stateHandler[FocusSettings::class].layer)
    next.add(stateHandler[TransformSettings::class].layer)
    val pipetteState = stateHandler[ColorPipetteState::class]
    if (pipetteState.isActive()) {
      next.add(pipetteLayer)
      pipetteLayer.onActivated()
    } else {
      pipetteLayer.onDeactivated()
    }

    val previous = layers
    previous.filter { it !in next }.forEach { it.onDetached() }
    next.forEach {
      if (it.onAttached()) {
        it.onSizeChanged(width, height)
        it.setImageRect(imageRect())
      }
    }
    layers = next
    showState.requestRendering()
  }

  /** The image in image coordinates, as the layers take it. */
  private fun imageRect(): Rect {
    val size = stateHandler[LoadState::class].imageSize
    return Rect(0, 0, size.width, size.height)
  }

  /** The image or its place changed: the layers get its rect again and a frame is drawn. */
  fun onImageRectChanged() {
    stageBitmap = null
    val rect = imageRect()
    layers.forEach { it.setImageRect(rect) }
    showState.requestRendering()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    layers.forEach { it.onSizeChanged(w, h) }
  }

  /** A preview operation became dirty: a new frame is needed. */
  override fun onChanged() {
    showState.requestRendering()
  }

  /**
   * One GL frame: the preview chain, then every GL layer over it. Runs on the GL thread.
   */
  fun renderFrame() {
    // Before an image or a video is loaded there is nothing to render.
    val loadState = stateHandler[LoadState::class]
    if (loadState.imageSource == null && loadState.videoSource == null) return
    renderer.render(true)
    val request = TextureRequestPool.obtain()
    try {
      val stage = showState.getStageRect()
      request.region.set(0f, 0f, stage.width().toFloat(), stage.height().toFloat())
      showState.obtainImageToScreenUITransformation().also {
        request.setTransformation(it)
        it.recycle()
      }
      for (layer in layers) {
        when (layer) {
          is DrawLayer -> layer.glDrawLayer(request)
          is CanvasLayer -> if (layer.shouldDrawLayer()) layer.drawLayer(request, null)
        }
      }
    } finally {
      request.recycle()
    }
  }

  /** Renders the export chain on the GL thread until [EditorSaveState] reports the export done. */
  fun requestExport() {
    ThreadUtils.postToGLThread(Runnable {
      renderer.setExportOperations(*ClassUtils.recursiveClassArrayLoad(OperationConfig.roxOperations, RoxOperation::class.java))
      val saveState = stateHandler[EditorSaveState::class]
      while (saveState.isExporting) renderer.render(false)
    })
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    ThreadUtils.postToGLThread(frameTask)

    // GL draws no pixels into this view, so the loaded image is drawn on the canvas as well.
    val imageRect = showState.imageRect
    val source = stateHandler[LoadState::class].imageSource
    if (source != null && !imageRect.isEmpty) {
      val bitmap = stageBitmap?.takeIf { it.width == imageRect.width() && it.height == imageRect.height() }
        ?: source.getBitmap(imageRect.width(), imageRect.height(), true).also { stageBitmap = it }
      if (bitmap != null) {
        canvas.save()
        // Outside the crop tool only the cropped part of the image shows, unless a layer shows it whole.
        val transformSettings = stateHandler[TransformSettings::class]
        if (!transformSettings.isInEditMode && showState.isShown) {
          val crop = transformSettings.getCropRect()
          showState.obtainImageToScreenUITransformation().also { it.mapRect(crop); it.recycle() }
          canvas.clipRect(crop)
          crop.recycle()
        }
        canvas.drawBitmap(bitmap, null, imageRect, null)
        canvas.restore()
      }
    }

    for (layer in layers) {
      if (layer.willDrawUi) layer.onDrawUI(canvas)
    }
  }

  /**
   * A tap (down and up without a move) selects the top selectable layer that it hits, or none; the
   * menu then opens the selected layer's tool, or goes back to the main menu.
   */
  private fun selectLayerAt(event: PooledMotionEvent) {
    val layerList = stateHandler[LayerListSettings::class]
    layerList.acquireLock()
    val hit = try {
      layerList.layerSettingsList.lastOrNull { it.layer.isSelectable && it.layer.doRespondOnClick(event) }
    } finally {
      layerList.releaseLock()
    }
    layerList.selected = hit
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The layers read the event in image coordinates and its parent (the root) in view coordinates.
    val imageToScreen = showState.obtainImageToScreenUITransformation()
    val screenToImage = imageToScreen.getInverse()
    imageToScreen.recycle()
    val pooledEvent = PooledMotionEvent.obtain(event, screenToImage)
    screenToImage.recycle()
    try {
      for (layer in layers.asReversed()) {
        layer.onMotionEvent(pooledEvent)
      }
      if (pooledEvent.isActionUp && pooledEvent.isTapDetected) {
        val diff = pooledEvent.parent.getTransformDiff()
        if (hypot(diff.xDiff, diff.yDiff) < ViewConfiguration.get(context).scaledTouchSlop) selectLayerAt(pooledEvent)
        diff.recycle()
      }
    } finally {
      pooledEvent.recycle()
    }
    // The tools save a history step when a touch on the layers ends.
    if (event.actionMasked == MotionEvent.ACTION_UP) showState.dispatchEvent("EditorShowState.LAYER_TOUCH_END")
    return true
  }
}
