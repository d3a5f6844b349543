/*
 * Draws a decorative frame as an OpenGL layer over the cropped image, and while the layer is
 * enabled lets touch gestures pan, zoom and rotate the crop. FrameRenderer paints the frame into a
 * bitmap on the CPU, the bitmap is uploaded into a GL texture, and onDrawLayer draws that texture
 * through an opacity shader. updateFrame either clears the texture for an empty source or starts a
 * background task that rebuilds the bitmap and renders. Export renders rebuild the bitmap at the
 * request's region size. Gestures snapshot the crop at their start and derive each new crop and
 * rotation from the accumulated transform diff.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import frames.FrameRenderer
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlImageTexture
import textures.RenderTarget
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.PooledMotionEvent
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.generateOpacityMatrix
import render.RenderRequest
import transform.FrameRect
import transform.TransformSource

open class FrameLayer(
    stateHandler: StateHandler,
    private var settings: FrameSettings
) : DrawLayer(stateHandler) {
    /**
     * True from gesture start until action up; it picks the overlay color in onDrawUI and gates
     * the move branch in onMotionEvent.
     */
    private var isDragging = false
    /**
     * The start values are captured once per gesture so that every diff is applied to the same
     * base instead of to the previous move.
     */
    private var startCenterX = 0f
    private var startCenterY = 0f
    private var startRotation = 0f
    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val imageRect = RectF()

    /**
     * The config the texture was last built for, which can lag behind settings.frameConfig until
     * the loader task runs.
     */
    private var currentFrame = settings.frameConfig

    /**
     * Crop snapshot taken at gesture start; each move copies it back before zooming, so scale
     * factors are not compounded across events.
     */
    private val persistentRect = FrameRect.permanent()

    private val paint = Paint()

    /**
     * These GL objects are created through SetupInit during GL setup, so they may only be touched
     * once setup is done.
     */
    private val frameRect by SetupInit { GlRect() }
    private val frameTexture by SetupInit { GlImageTexture.LINEAR() }
    private val frameDrawProgram by SetupInit { GlProgramFrameOpacity() }

    /**
     * Runs off the calling thread, reads the latest config, rebuilds the texture at preview size
     * and then requests a render.
     */
    private val frameLoader = object : ThreadUtils.Task("FrameLoad") {
        @Synchronized
        override fun run() {
            val f = settings.frameConfig
            currentFrame = f
            createFrame(f)

            render()
        }
    }

    override fun glSetup(): Boolean {
        updateFrame()

        return true
    }

    /**
     * Equality depends only on the runtime class, so any two instances of the same class count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val frameConfig = currentFrame

        if (frameConfig.isEmptySource) {
            return
        }

        // Preview draws into the crop computed for the request's transformation. Other renders
        // rebuild the texture at the request's region size and fill the whole region.
        val drawFrameRect = if (requested.isPreviewMode()) {
            transformSettings.computeCropRectForTransformation(requested.transformation)
        } else {
            createFrame(frameConfig, requested)
            FrameRect.obtain(requested.region)
        }

        val region = requested.region

        frameDrawProgram.setTextureType(frameTexture.textureType)
        frameRect.setShape(drawFrameRect, region = region)
        frameRect.enable(frameDrawProgram)
        frameDrawProgram.setUniformImage(frameTexture)
        // Frame opacity is applied in the shader through a color matrix, not baked into the
        // bitmap.
        frameDrawProgram.setUniformColorMatrix(generateOpacityMatrix(settings.frameOpacity))
        frameRect.draw()
        frameRect.disable()

        drawFrameRect.recycle()
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        if (isEnabled) {
            paint.color = if (isDragging) {
                activeColor
            } else {
                inactiveColor
            }
            paint.style = Paint.Style.FILL

            val width = canvas.width.toFloat()
            val height = canvas.height.toFloat()
            val crop = showState.frameRect
            val top = crop.top
            val bottom = crop.bottom

            // Darken everything outside of the frame area
            canvas.drawRect(0f, 0f, width, top, paint)
            // These four strips are the full-width top, the left and right sides between top and
            // bottom, and the full-width bottom, so no area is painted twice.
            canvas.drawRect(0f, top, crop.left, bottom, paint)
            canvas.drawRect(crop.right, top, width, bottom, paint)
            canvas.drawRect(0f, bottom, width, height, paint)

            crop.recycle()
        }
    }

    /**
     * The branches depend on order: action up ends the drag, a finished event starts a new
     * gesture, and only while dragging do moves change the crop.
     */
    override fun onMotionEvent(event: PooledMotionEvent) {
        super.onMotionEvent(event)

        if (isEnabled) {
            val crop = transformSettings.getCropRect()

            if (event.isActionUp) {
                isDragging = false
                this.showState.applyCropRect(crop, false)
            } else if (event.isFinished) {
                startCenterX = crop.centerX()
                startCenterY = crop.centerY()
                startRotation = transformSettings.effectiveRotation
                persistentRect.set(crop)
                isDragging = true
            } else if (isDragging) {
                val diff = event.transformDiff

                crop.set(persistentRect)
                // With diff.scale 2 the crop is zoomed by 0.5, which means a smaller crop and a
                // larger-looking image.
                crop.zoom(1 / diff.scale)
                // The center moves by the negative of the finger offset, measured from the center
                // at gesture start.
                crop.setCenter(startCenterX - diff.xDiff, startCenterY - diff.yDiff)

                transformSettings.setCropRect(crop)

                transformSettings.setRotationAngle(startRotation + diff.angleDiff)

                diff.recycle()
                // The layer is hidden while the crop is being moved, and it is shown again on
                // action up through applyCropRect.
                showState.setShown(false)
            }

            crop.recycle()
        }
    }

    override fun onActivated() {
        super.onActivated()
        showState.setShown(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.setShown(true)
    }

    /**
     * The texture is only rebuilt once setup is done, because the GL objects do not exist before
     * then. A render is requested either way.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        if (isSetupDone) {
            updateFrame()
        }

        render()
    }

    fun refreshRender() {
        if (isSetupDone) {
            render()
        }
    }

    fun reloadFrame() {
        if (isSetupDone) {
            updateFrame()
        }
    }

    @Synchronized
    protected fun updateFrame() {
        val frameConfig = settings.frameConfig
        if (frameConfig.isEmptySource) {
            currentFrame = frameConfig

            frameTexture.setBitmap(BitmapUtils.EMPTY_BITMAP)
            render()
        } else {
            frameLoader.start()
        }
    }

    /**
     * Without a request, the bitmap is sized from the on-screen frame rect. With one, it uses the
     * crop rect for geometry and the request region for size.
     */
    @Synchronized
    private fun createFrame(frameConfig: FrameConfig, requested: RenderRequest? = null) {
        val poolNodes = TransformSource.pool
        val rootSource = poolNodes.acquire()

        if (!frameConfig.isEmptySource) {
            val drawRect: FrameRect

            if (requested == null) {
                drawRect = showState.frameRect
                rootSource.node.rect = drawRect
            } else {
                drawRect = transformSettings.getCropRect()
                rootSource.node.rect = drawRect
            }
            rootSource.apply(drawRect)

            val targetRegion = requested?.region ?: drawRect
            // The bitmap is limited to half of the maximum texture size
            val bitmap = Bitmap.createBitmap(
                targetRegion.width().roundToInt().coerceAtMost(RenderTarget.maxTextureSize / 2),
                targetRegion.height().roundToInt().coerceAtMost(RenderTarget.maxTextureSize / 2),
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            // For example, a region 5000 wide with a max texture size of 4096 gives a bitmap 2048
            // wide and a scale of about 0.41, so drawing in region units still fits. Smaller
            // regions keep a scale of 1.
            canvas.scale(
                (bitmap.width / targetRegion.width()).coerceAtMost(1f),
                (bitmap.height / targetRegion.height()).coerceAtMost(1f)
            )
            // Clears the new bitmap to fully transparent so only the frame artwork shows.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)

            val scaledRect: Rect = drawRect.obtainRoundOut()
            val scaledRootSource = poolNodes.acquire()
            scaledRootSource.bounds = scaledRect
            rootSource.node.source = scaledRootSource
            rootSource.applySource(scaledRootSource)

            FrameRenderer.drawFrame(
                frameConfig,
                canvas,
                scaledRect,
                targetRegion,
                settings.frameScale
            )

            frameTexture.setBitmap(bitmap)
        }

        rootSource.recycle()
    }

    override fun isRelativeToCrop(): Boolean = true

    companion object {

        private var inactiveColor = Color.BLACK
        private var activeColor = -0x34000000
    }
}
