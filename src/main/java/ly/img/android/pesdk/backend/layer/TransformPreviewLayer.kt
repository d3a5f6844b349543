/*
 * Draws a textured square quad, centered in the crop rectangle of each render request's
 * transformation and clipped to it by a scissor. glSetup must run before onDrawLayer, because it
 * creates the lateinit GL objects and uploads the texture. Each draw computes the crop rect,
 * places the square in it, and maps its corners through a matrix and GlRect.MAPPER into region
 * coordinates. The pooled FrameRect and TransformMatrix objects are obtained and recycled within a
 * single call.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.settings.GlProgramShapeDraw
import graphics.CanvasUtils
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import render.RenderRequest
import ly.img.android.opengl.textures.GlImageTexture
import transform.FrameRect
import transform.TransformMatrix

/**
 * Special purpose layer to render a preview of the transform operation
 */
class TransformPreviewLayer(stateHandler: StateHandler) : DrawLayer(stateHandler) {
    private lateinit var layerShape: GlRect
    private lateinit var scissor: GlScissor
    private lateinit var texture: GlImageTexture
    private lateinit var programLayerDraw: GlProgramShapeDraw
    /**
     * Texture coordinates for the four corners, in the same order as the four triangle-strip
     * vertices drawn in onDrawLayer.
     */
    private val unitRectCoords = floatArrayOf(
        0f, 0f,
        0f, 1f,
        1f, 0f,
        1f, 1f
    )

    /**
     * Each array holds four corners as x,y pairs. Both are reused every frame instead of being
     * allocated.
     */
    private val mappedCoords = FloatArray(8)
    private val transformedPoints = FloatArray(8)

    private val imageRect = Rect()
    private val imageRectF = RectF()

    private val transformSettings: TransformSettings

    init {
        transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
        willDrawUi = false
    }

    private fun initTexture() {
        val widthToSquare = 512
        val heightToSquare = 512

        // The pooled frame rect is only needed for renderBitmap and is recycled before the result
        // is handed to the texture.
        val frameRect = FrameRect.obtain(0, 0, widthToSquare, heightToSquare)
        val bitmap = Bitmap.createBitmap(widthToSquare, heightToSquare, Bitmap.Config.ARGB_8888)
        val square = CanvasUtils.renderBitmap(bitmap, frameRect, 0f, 0f)

        frameRect.recycle()
        texture.setBitmap(square)
    }

    fun getCenteredRect(contextRect: RectF): FrameRect {
        val widthToSquare = 512.0
        val heightToSquare = 512.0

        // The returned FrameRect is pooled, so the caller must recycle it, as onDrawLayer does.
        return FrameRect.generateCenteredRect(
                FrameRect.obtainUnit(),
                widthToSquare,
                heightToSquare,
                contextRect.width(),
                contextRect.height(),
                false
        ).setCenter(contextRect.centerX(), contextRect.centerY())
    }

    override fun setImageRect(rect: Rect) {
        // Both an integer and a float copy of the rect are kept.
        imageRect.set(rect)
        imageRectF.set(rect)
    }

    override fun glSetup(): Boolean {
        scissor = GlScissor()
        layerShape = GlRect(GlRect.DEFAULT_VERTICES, false)

        texture = GlImageTexture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        initTexture()

        programLayerDraw = GlProgramShapeDraw()
        return true
    }

    /**
     * Touches are never consumed or handled by this layer.
     */
    override fun doRespondOnClick(event: PooledMotionEvent): Boolean = false
    override fun isRelativeToCrop() = false
    override fun onMotionEvent(event: PooledMotionEvent) {}

    override fun onDrawLayer(requested: RenderRequest) {
        val contextRect = transformSettings.computeCropRectForTransformation(requested.transformation)
        val screenRect = requested.region

        // Drawing is limited to the crop rect inside the request region until scissor.end().
        scissor.setRects(contextRect, screenRect)
        scissor.begin()

        val centeredRect = getCenteredRect(contextRect)

        centeredRect.fillPoints(transformedPoints)
        centeredRect.recycle()
        contextRect.recycle()

        // The matrix is released right after mapping the corners.
        val matrix = TransformMatrix.obtain()
        matrix.mapPoints(transformedPoints)
        matrix.recycle()

        // This copy must come before mapPoints. Otherwise mappedCoords would receive points that
        // had already been mapped.
        System.arraycopy(transformedPoints, 0, mappedCoords, 0, 8)

        val mapper = GlRect.MAPPER
        mapper.mapPoints(transformedPoints, requested.region)
        mapper.transformCoords(mappedCoords, requested.region)

        // The coordinates must be set and the program enabled before the image uniform is bound
        // and the strip is drawn.
        layerShape.setCoords(transformedPoints, unitRectCoords, mappedCoords)
        layerShape.enable(programLayerDraw)

        programLayerDraw.setUniformImage(texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        layerShape.disable()

        scissor.end()
    }


    override fun render() {
        super.render()
    }
}
