/*
 * Draws a brush painting into an OpenGL layer, replaying the painting's chunks into offscreen
 * textures a limited amount at a time and showing the result over the image. Touch events add
 * points to the current chunk of the shared Painting, and the painting's listener callbacks ask
 * for a redraw. onDrawLayer pulls chunks from the locked chunk list and renders each one into the
 * chunk buffer. Finished chunks are composited into the frame buffer, while a partly drawn chunk
 * is drawn as an overlay. glSetup must succeed before onDrawLayer runs, because the lateinit
 * textures, scissors, shapes and renderers are created there.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import textpath.PathTextRenderer
import app.AppContext
import transform.FrameRect
import transform.RectPool
import transform.TransformMatrix
import gl.EglErrors
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.DrawLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ImageTransformContext
import ly.img.android.pesdk.utils.PooledMotionEvent
import paint.Painting
import paint.TextChunk
import render.RenderRequest
import resources.LocalizedStrings
import app.settings.GlProgramShapeDraw
import textures.GlFrameBufferTexture
import textures.RenderTarget
import kotlin.math.min
import kotlin.math.roundToInt

/** This layer deals with brushing */
open class BrushLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) : DrawLayer(stateHandler), Painting.PaintingListener {
    /**
     * Looked up on first use, so the state handler must hold TransformSettings by the time a frame
     * is drawn.
     */
    private val transformSettings: TransformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
    /**
     * Holds a copy of the last rect passed to setImageRect and is sized from it; it stays empty
     * until then, so glSetup refuses to run.
     */
    private val imageRect = RectPool.obtain(0, 0, 0, 0)
    /**
     * Maps touch points into image space; it must be set by setImageRect before any motion event
     * reaches the painting.
     */
    private lateinit var relativeImageContext: ImageTransformContext
    /**
     * Maps chunk geometry into the possibly downscaled buffer space and is rebuilt whenever
     * resizeBuffers changes the buffer size.
     */
    private lateinit var relativeBufferContext: ImageTransformContext

    /**
     * Index of the chunk currently being rendered; every chunk below it is already baked into
     * frameBufferTexture.
     */
    private var chunkIndex: Int = 0
    /**
     * Drawing progress within the chunk at chunkIndex, where 0 means it has not started; a nonzero
     * value survives across frames when the budget runs out.
     */
    private var chunkProgress = 0f
    private var alignmentPadding: Int = 0

    private lateinit var shapeDrawProgram: GlProgramShapeDraw

    // Paint Buffer
    private lateinit var paintChunkDrawer: PathTextRenderer

    /**
     * Holds all completed chunks, while chunkBufferTexture holds the single chunk being drawn.
     */
    private lateinit var frameBufferTexture: GlFrameBufferTexture
    private lateinit var chunkBufferTexture: GlFrameBufferTexture
    private lateinit var imageShape: GlRect

    private lateinit var stageShape: GlRect
    private lateinit var glDrawScissor: GlScissor
    private lateinit var glDisplayScissor: GlScissor

    /**
     * Start at -1 so the first resizeBuffers call always allocates the textures.
     */
    private var lastWidth: Int = -1
    private var lastHeight: Int = -1

    /**
     * When true, the next frame clears frameBufferTexture and replays chunks from the start.
     */
    private var needsRedraw = true
    private val touchPoint = floatArrayOf(0f, 0f)
    /**
     * A one-element array so that fillVertices can write back how much budget is left; a negative
     * value means the frame ran out of budget.
     */
    private val remainingBudget = intArrayOf(maxDrawBudget)
    /**
     * Set when a stroke starts and cleared on ACTION_UP, so points only reach the painting between
     * those two events.
     */
    private var touchActive = false
    /**
     * Makes sure the toast is shown once per rejected touch rather than on every event.
     */
    private var invalidTouchWarned = false

    // Layer states

    private var setupDone = false

    protected val painting: Painting get() = brushSettings.painting

    private var lastChunkIndex: Int = 0

    /**
     * The chunk list is read under its lock because the painting may change it from elsewhere.
     */
    init {
        painting.paintChunks.lock()
        lastChunkIndex = painting.paintChunks.size - 1
        painting.paintChunks.unlock()
    }

    /**
     * Replaces the touch mapping context, so the new rect affects strokes added from now on.
     */
    override fun setImageRect(rect: Rect) {
        this.relativeImageContext = ImageTransformContext(rect)
        imageRect.set(rect)
        render()
    }

    private fun canPaint(): Boolean {
        return true
    }

    override fun onMotionEvent(event: PooledMotionEvent) {
        if (!brushSettings.isInEditMode) return
        // On a finished event that is allowed to paint, the pending chunk is committed and a new
        // chunk starts with the current brush state.
        if (event.isFinished) {
            if (!canPaint()) {
                if (!invalidTouchWarned) {
                    Toast.makeText(AppContext.getContext(), LocalizedStrings.toastMessage, Toast.LENGTH_SHORT).show()
                    invalidTouchWarned = true
                }
            } else {
                invalidTouchWarned = false
                painting.commit()
                painting.startChunk(brushSettings.brushState)
                touchActive = true
            }
        }

        if (!invalidTouchWarned && touchActive) {
            painting.addPoints(relativeImageContext.mapPoints(event.getTransformDiffPoints(touchPoint)))
            // Lifting the finger ends the stroke; a render is only requested when the painting
            // reports it can finish the chunk.
            if (event.action == MotionEvent.ACTION_UP) {
                if (painting.canFinish())
                    requestRender()

                touchActive = false
            }
            render()
        }
    }

    /**
     * Returns true only when the size changed, which onDrawLayer treats as needing a full redraw.
     * For example, 8000x6000 with a maximum texture size of 4096 becomes width 4096 and height
     * round(4096/1.333) = 3072, and the buffer rect is scaled by 4096/8000 = 0.512.
     */
    private fun resizeBuffers(newImageRect: Rect): Boolean {
        if (lastWidth == newImageRect.width() && lastHeight == newImageRect.height()) {
            return false
        }
        lastWidth = newImageRect.width()
        lastHeight = newImageRect.height()

        val ratio = newImageRect.width().toFloat() / newImageRect.height().toFloat()

        var width = newImageRect.width()
        var height = newImageRect.height()

        if (width > RenderTarget.maxTextureSize) {
            width = min(RenderTarget.maxTextureSize, 1024 * 4)
            height = (width / ratio).roundToInt()
        }
        // Checked after the width clamp, so a tall image that passed the first check is still
        // limited by its height.
        if (height > RenderTarget.maxTextureSize) {
            height = min(RenderTarget.maxTextureSize, 1024 * 4)
            width = (height * ratio).roundToInt()
        }
        val frameRect = FrameRect.obtain(newImageRect)
        frameRect.scale(width / newImageRect.width().toFloat())
        val newFbRect = frameRect.toRect()
        frameRect.recycle()
        relativeBufferContext = ImageTransformContext(newFbRect)

        // The textures are created on first use and resized afterwards, and both always share the
        // same size.
        if (!::frameBufferTexture.isInitialized) {
            frameBufferTexture = GlFrameBufferTexture(width, height).apply {
                setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            }
            chunkBufferTexture = GlFrameBufferTexture(width, height).apply {
                setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            }
        } else {
            frameBufferTexture.changeSize(width, height)
            chunkBufferTexture.changeSize(width, height)
        }
        return true
    }

    override fun isRelativeToCrop(): Boolean = false

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)
        super.onDetachedFromUI(stateHandler)
    }

    /**
     * Any two instances of the same runtime class count as equal, whatever their settings.
     */
    override fun equals(other: Any?): Boolean =
            other != null && javaClass == other.javaClass

    override fun onPaintChunkAdded(painting: Painting, newChunk: TextChunk) {
        render()
    }

    override fun onPaintChanged(painting: Painting) {
        render()
    }

    /**
     * A removed chunk may already be baked into the frame buffer, so everything has to be
     * replayed.
     */
    override fun onPaintChunkRemoved(painting: Painting, removedChunk: TextChunk) {
        needsRedraw = true
        render()
    }

    override fun onPaintChunksReset(painting: Painting) {
        val paintChunks = painting.paintChunks
        paintChunks.lock()
        val size = try {
            paintChunks.size
        } finally {
            paintChunks.unlock()
        }
        // A full redraw is only needed when the list shrank to or below the chunk being drawn;
        // otherwise drawing continues from where it was.
        if (size <= chunkIndex) {
            needsRedraw = true
        }
        render()
    }

// Layer methods

    override fun glSetup(): Boolean {
        // Returning false leaves the lateinit fields unset, so setup must be retried once a
        // non-empty image rect exists.
        if (imageRect.isEmpty) return false
        needsRedraw = true
        chunkIndex = 0
        glDrawScissor = GlScissor()
        glDisplayScissor = GlScissor()

        shapeDrawProgram = GlProgramShapeDraw()

        val gpuTextureWidthDiff = imageRect.width() - imageRect.width()

        alignmentPadding = (gpuTextureWidthDiff + (8 - (gpuTextureWidthDiff % 8)) % 8)

        // Setting needsRedraw and chunkIndex first makes the first frame after setup replay every
        // chunk into fresh buffers.
        resizeBuffers(imageRect)

        // Width rounded up to a multiple of 8, relative to the image width
        val uMax = (imageRect.width() + (8 - (imageRect.width() % 8)) % 8) / imageRect.width().toFloat()
        val textureCoords = floatArrayOf(
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
        )
        GlRect.setTexCoords(textureCoords, 1f, 1f)
        // uMax widens the quad to the image width rounded up to a multiple of 8; for a width of
        // 1001 that gives 1008/1001 ≈ 1.007, and for 1000 it gives exactly 1.
        permanentBuffer.setPolyPoints(
                floatArrayOf(
                        0f, 0f,
                        0f, 1f,
                        uMax, 0f,
                        uMax, 1f), textureCoords)

        paintChunkDrawer = PathTextRenderer().apply {
            setupForGl()
        }

        imageShape = GlRect(false)
        stageShape = GlRect(true)
        setupDone = true

        return true
    }

    private var totalUsedBudget = 0

    override fun onDrawLayer(requested: RenderRequest) {

        // Resizing always runs, so the buffers match the rect and a size change forces a redraw.
        needsRedraw = resizeBuffers(imageRect) || needsRedraw
        glDrawScissor.begin()

        var didUseBudget = false

        // The list stays locked for the whole frame, so listener callbacks that change chunks
        // meanwhile must wait for the unlock.
        val paintChunks = painting.paintChunks.lock()
        try {
            if (needsRedraw) {
                chunkProgress = 0f
                try {
                    frameBufferTexture.startRecord(true, 0)

                    // An empty list gives -1 here, and the coerceAtLeast below brings it back to
                    // 0, so the draw loop then does nothing.
                    chunkIndex = chunkIndex.coerceAtMost(paintChunks.size - 1)
                    while (chunkIndex > 0) {
                        chunkIndex--
                    }

                    chunkIndex = chunkIndex.coerceAtLeast(0)
                    needsRedraw = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecord()
                }
            }

            remainingBudget[0] = maxDrawBudget

            while (chunkIndex < paintChunks.size) {
                val currentChunk = paintChunks[chunkIndex]

                paintChunkDrawer.setChunk2(currentChunk, relativeBufferContext)
                // The chunk buffer is cleared only when the chunk starts; on later frames it is
                // kept so the chunk continues from the previous frame.
                chunkBufferTexture.startRecord(chunkProgress == 0f)
                chunkProgress = paintChunkDrawer.fillVertices(permanentBuffer, chunkProgress, remainingBudget)

                // The loop stops either when the budget is spent or when it reaches the newest
                // chunk. In both cases the chunk stays in chunkBufferTexture instead of being
                // merged into the frame buffer, so the newest chunk can still grow.
                if (remainingBudget[0] < 0 || chunkIndex >= paintChunks.size - 1) {
                    totalUsedBudget += maxDrawBudget - remainingBudget[0]
                    chunkBufferTexture.stopRecord()
                    didUseBudget = remainingBudget[0] < 0
                    break
                } else {
                    chunkProgress = 0f
                    chunkIndex++
                }

                totalUsedBudget += maxDrawBudget - remainingBudget[0]

                chunkBufferTexture.stopRecord()

                // Merges the finished chunk into the frame buffer without clearing it, so earlier
                // chunks remain.
                try {
                    frameBufferTexture.startRecord(false, 0)
                    stageShape.enable(paintChunkDrawer.prepareGl(chunkBufferTexture))
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                    stageShape.disable()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecord()
                }
            }

            // alignmentPadding shifts the drawn rect horizontally before it is transformed to the
            // screen.
            val frameRect = FrameRect.obtain(imageRect).apply {
                offset(alignmentPadding.toFloat(), 0f)
            }

            imageShape.setShape(frameRect, requested.region, requested.transformation, requested.isFlipped)
            frameRect.recycle()

            // Limits display drawing to the crop area for the current transformation; the rect is
            // recycled once the scissor has copied it.
            transformSettings.computeCropRectForTransformation(requested.transformation).also {
                glDisplayScissor.apply {
                    setRects(it, flipped = requested.isFlipped)
                    it.recycle()
                    begin()
                }
            }

            EglErrors.checkErrors()

            imageShape.enable(shapeDrawProgram)
            shapeDrawProgram.setUniformImage(frameBufferTexture)
            imageShape.draw()
            imageShape.disable()

            // A chunk that is partly drawn, or is the newest one, is drawn over the merged result
            // from its own buffer.
            if (chunkProgress != 0f) {
                imageShape.enable(paintChunkDrawer.prepareGl(chunkBufferTexture))
                imageShape.draw()
                imageShape.disable()
            }

            glDisplayScissor.end()

        } finally {
            paintChunks.unlock()
        }

        // Running out of budget marks the frame incomplete and schedules another render, which
        // carries on from chunkIndex and chunkProgress.
        if (didUseBudget) {
            flagAsIncomplete()
            render()
        }

        glDrawScissor.end()
    }

    open fun requestRender() {
        render()
    }

    /**
     * Only sets the flag; the redraw happens on the next onDrawLayer.
     */
    protected fun markDirty() {
        needsRedraw = true
    }

    /**
     * A redraw follows only when commit reports a change, and it goes through the same size check
     * as a reset from the painting.
     */
    open fun syncPainting() {
        if (painting.commit()) onPaintChunksReset(painting)
    }

    /** The touch gesture was taken from the layer: the stroke ends and takes no more points. */
    fun onLayerEventCanceled() {
        touchActive = false
        render()
    }

    /** A new source was read: the painting is drawn again on the next frame. */
    fun onSourceInfoLoaded() {
        markDirty()
        render()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    companion object {
        /**
         * Shared by every instance, so its poly points reflect the uMax of the most recent
         * glSetup.
         */
        private val permanentBuffer = TransformMatrix.obtainPermanent()
        /**
         * The budget per frame passed to fillVertices; a smaller value spreads long paintings over
         * more frames.
         */
        private var maxDrawBudget: Int = 5000
    }

}
