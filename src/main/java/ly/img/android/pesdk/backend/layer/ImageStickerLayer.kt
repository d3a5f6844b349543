package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.Keep
import kotlin.concurrent.withLock
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramLayerDraw
import render.RenderRequest
import textures.RenderTarget

/**
 * The layer of an image sticker: draws the sticker of its [ImageStickerLayerSettings] at the
 * layer's place (its centre relative to the image), size (relative to the image's shorter side),
 * rotation and flips; filled with the ink colour (a solid sticker) or tinted with the tint colour.
 * On the GL thread it uploads the picture to [getGlTexture] and draws it over the image
 * ([onDrawLayer]); on the view's canvas it draws the same picture ([onDrawUI]). While it is the
 * selected layer, one finger moves it and two fingers scale and rotate it. Its events come through
 * [TransformCallbacks].
 */
@Keep
open class ImageStickerLayer(
    stateHandler: StateHandler,
    protected val settings: ImageStickerLayerSettings
) : AbstractSpriteLayer(stateHandler, settings) {

  /** The size of the sticker's picture in pixels. */
  var spriteWidth = 0
  var spriteHeight = 0

  /** True while the texture waits for the picture. */
  protected var cacheLoading = true

  /** True once the texture got the picture. */
  protected var initialTextureRendered = false

  private val layerRect by SetupInit { GlLayerRect() }
  private val programLayerDraw by SetupInit { GlProgramLayerDraw() }
  private val stickerTexture by SetupInit { GlImageTexture.LINEAR() }
  private var glTextureValue: RenderTarget? = null

  /** The sticker's picture as its source gives it. */
  @Volatile
  private var picture: Bitmap? = null

  /** The picture with the colours applied, and the colours it was made with. */
  private var colouredPicture: Bitmap? = null
  private var colouredWith = Pair(0, 0)
  private var uploaded: Bitmap? = null

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  private val gesture = SpriteGesture(stateHandler, settings, { settings.clampedSize }, settings::setPosition)

  private val loadTask = object : ThreadUtils.Task("ImageStickerLayer" + System.identityHashCode(this)) {
    override fun run() {
      refreshSync()
    }
  }

  init {
    willDrawUi = true
  }

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    refresh()
  }

  open fun getGlTexture(): RenderTarget = glTextureValue ?: stickerTexture

  open fun setGlTexture(value: RenderTarget) {
    glTextureValue = value
  }

  /** Loads the sticker's picture on the worker thread. */
  open fun refresh() {
    loadTask.start()
  }

  /** Loads the sticker's picture on this thread; false if its source gives none. */
  open fun refreshSync(): Boolean {
    val source = settings.currentConfig.stickerSource
    val size = source.size
    val bitmap = if (size.width > 0 && size.height > 0) {
      val scale = minOf(1f, MAX_PICTURE_SIZE.toFloat() / maxOf(size.width, size.height))
      source.getBitmap((size.width * scale).toInt().coerceAtLeast(1), (size.height * scale).toInt().coerceAtLeast(1), true)
    } else source.bitmap
    settings.lock.withLock {
      picture = bitmap
      colouredPicture = null
      settings.needsRendering = false
      if (bitmap != null) {
        spriteWidth = bitmap.width
        spriteHeight = bitmap.height
      }
    }
    render()
    return bitmap != null
  }

  /** The picture with the ink or tint colour of the settings. */
  private fun currentPicture(): Bitmap? {
    val picture = picture ?: return null
    val colours = Pair(settings.getInkColor(), settings.getTintColor())
    colouredPicture?.let { if (colouredWith == colours) return it }
    val filter = when (settings.fillMode) {
      ImageStickerLayerSettings.FillMode.SOLID -> PorterDuffColorFilter(colours.first, PorterDuff.Mode.SRC_IN)
      ImageStickerLayerSettings.FillMode.COLORIZED -> PorterDuffColorFilter(colours.second, PorterDuff.Mode.MULTIPLY)
      ImageStickerLayerSettings.FillMode.NONE -> null
    }
    val result = if (filter == null) picture else {
      Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).also {
        Canvas(it).drawBitmap(picture, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = filter })
      }
    }
    colouredPicture = result
    colouredWith = colours
    return result
  }

  /** The sticker's rect around its centre, in image pixels. */
  private fun stickerRect(imageWidth: Int, imageHeight: Int): RectF {
    val side = settings.clampedSize * minOf(imageWidth, imageHeight)
    val aspect = if (spriteHeight > 0) spriteWidth.toDouble() / spriteHeight else 1.0
    val width = (if (aspect >= 1) side else side * aspect).toFloat()
    val height = (if (aspect >= 1) side / aspect else side).toFloat()
    return RectF(-width / 2, -height / 2, width / 2, height / 2)
  }

  /** Maps the sticker's rect to image pixels: its place, rotation and flips. */
  private fun placeMatrix(imageWidth: Int, imageHeight: Int) = Matrix().apply {
    setScale(
        settings.scale * if (settings.isHorizontalFlipped) -1f else 1f,
        settings.scale * if (settings.isVerticalFlipped) -1f else 1f
    )
    postRotate(settings.rotation)
    postTranslate((settings.startScreenX * imageWidth).toFloat(), (settings.startScreenY * imageHeight).toFloat())
  }

  override fun glSetup(): Boolean = true

  override fun afterGlSetupDone() {
    uploaded = null
    initialTextureRendered = false
  }

  @Throws(InterruptedException::class)
  override fun onDrawLayer(requested: RenderRequest) {
    if (settings.needsRendering && !settings.isUpdating) refreshSync()
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    settings.lock.withLock {
      // A subclass's own texture (a GIF's) holds its frames already.
      val texture = getGlTexture()
      if (texture === stickerTexture) {
        val bitmap = currentPicture() ?: return
        if (uploaded !== bitmap) {
          stickerTexture.setBitmap(bitmap)
          uploaded = bitmap
        }
      }
      cacheLoading = false
      initialTextureRendered = true
      val matrix = placeMatrix(imageSize.width, imageSize.height).apply { postConcat(requested.transformation) }
      layerRect.setShape(stickerRect(imageSize.width, imageSize.height), requested.region, matrix, requested.isFlipped)
      layerRect.setProgramLayerDraw(programLayerDraw)
      programLayerDraw.setTexture(texture)
      programLayerDraw.setOpacity(1f)
      layerRect.begin()
      layerRect.end()
    }
  }

  override fun onDrawUI(canvas: Canvas) {
    if (!shouldDrawLayer()) return
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    settings.lock.withLock {
      val bitmap = currentPicture() ?: return
      canvas.save()
      canvas.concat(imageToScreenUITransformation)
      canvas.concat(placeMatrix(imageSize.width, imageSize.height))
      canvas.drawBitmap(bitmap, null, stickerRect(imageSize.width, imageSize.height), paint)
      canvas.restore()
    }
  }

  override fun setImageRect(rect: Rect) = Unit

  override fun isRelativeToCrop() = true

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
    postInvalidateUi()
  }

  /** True where the tap lies inside the sticker on the image. */
  override fun doRespondOnClick(event: PooledMotionEvent): Boolean {
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    return SpriteGesture.isInside(event, stickerRect(imageSize.width, imageSize.height), placeMatrix(imageSize.width, imageSize.height))
  }

  /** Moves, scales and rotates the sticker while it is selected ([SpriteGesture]). */
  override fun onMotionEvent(event: PooledMotionEvent) {
    if (gesture.onMotionEvent(event, imageToScreenUITransformation)) render()
  }

  companion object {
    /** The longest side in pixels that a sticker's picture is loaded at. */
    private const val MAX_PICTURE_SIZE = 1024
  }
}
