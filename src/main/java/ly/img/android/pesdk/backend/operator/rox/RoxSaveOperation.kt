/*
 * Exports the edited result when an export is running and otherwise passes the source texture
 * through at full stage size. During an export, each render pass creates or reuses a saver kept in
 * EditorSaveState, runs one chunk of its work and draws any returned texture as a preview. It then
 * flags itself dirty for another pass until the saver reports finished, ends the export and clears
 * the saver. A lost GL context is only recorded in onRelease and is passed to the saver on the
 * next pass. Companion counters shared by all instances decide whether the saver runs at low
 * priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import ly.img.android.pesdk.utils.ThreadUtils
import transform.FrameRect
import transform.TransformSource
import app.settings.GlProgramShapeDraw
import app.export.OutputFormat
import delegates.GlObjectFactory
import textures.RenderTarget
import render.RenderRequest
import yj.TextureRequestPool

/**
 * Saves the current state. The work is split into smaller chunks that are handled by a saver,
 * which is kept in the [EditorSaveState].
 */
@Keep
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * Global control of the running background encoding
     */
    companion object {
        /**
         * Counts callers that asked for low-priority encoding; each
         * acquireLowPriorityBackgroundEncoding needs a matching release, or the count stays above
         * zero.
         */
        private val instancedForceLowPriority: AtomicInteger = AtomicInteger(0)
        /**
         * Counts running background encodings; backgroundEncodingIsRunning reports true while this
         * stays above zero.
         */
        private val backgroundTaskCount: AtomicInteger = AtomicInteger(0)

        /**
         * @suppress
         */
        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }


        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean = backgroundTaskCount.get() > 0

        /**
         * @suppress
         */
        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }
    }

    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    /**
     * Looks up the same EditorSaveState model class as saveState; the code uses both names.
     */
    private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    /**
     * Quad used together with drawToScreenProgram to draw preview textures in
     * showTextureInPreview.
     */
    private val screenShape: GlRect by GlObjectFactory { GlRect() }
    private val drawToScreenProgram: GlProgramShapeDraw by GlObjectFactory { GlProgramShapeDraw() }

    override val estimatedMemoryConsumptionFactor = 0f

    /**
     * Makes the export start-up steps run once per export; it is reset when the saver finishes.
     */
    private var isStarted = false
    private var contextLost = false

    // Only flag that the context is lost; the saver is notified once a new context is used.
    override fun onRelease() {
        super.onRelease()
        contextLost = true
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun glSetup(): Boolean {
        return true
    }

    /**
     * Creates a saver only if none is stored yet, so later passes reuse the one kept in state. For
     * video the saver is built by reflection with this operation as argument, and any exception
     * falls back to a PNG saver. For images the export format picks JPEG or PNG, and any other
     * format throws.
     */
    private fun initSaver() {
        if (saveState.imageSaver == null) {
            saveState.imageSaver = if (loadState.sourceType == LoadState.SourceType.VIDEO) {
                try {
                    RoxSaverVideo::class.java.getConstructor(RoxSaveOperation::class.java).newInstance(this) as AbstractRoxSaver
                } catch (e: Exception) {
                    RoxSaverPNG(this)
                }
            } else {
                when (editorSaveState.getExportFormat()) {
                    OutputFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                    OutputFormat.IMAGE_PNG -> RoxSaverPNG(this)
                    else -> throw RuntimeException("Can not save unknown format")
                }
            }
        }
    }

    override fun doOperation(requested: RenderRequest): RenderTarget? {
        // Tells the saver about the new context once, on the first pass after onRelease.
        if (contextLost) {
            contextLost = false
            saveState.imageSaver?.onGlContextCreated()
        }

        if (editorSaveState.isExporting) {
            if (!isStarted) {
                isStarted = true
                // Headless rendering skips the export start and finish notifications.
                if (!isHeadlessRendered) {
                    ThreadUtils.onExportStarted()
                }
                initSaver()
            }
            // A saver cleared from state during an export ends the pass with an exception.
            val saver = saveState.imageSaver
                ?: throw RuntimeException("Export Saver lost")

            // Low priority only while background encoding is running and low priority is requested
            saver.lowPriority = showState.isLowPriority
                    && instancedForceLowPriority.get() > 0
                    && backgroundTaskCount.get() > 0

            // Each pass does one chunk. A non-null texture is drawn as preview progress.
            val tex = saver.doAChunkOfWork()
            if (tex != null)
                showTextureInPreview(tex)

            if (saver.isFinished()) {

                // Completes the export in state, sends the finish notification and drops the
                // saver, so the next export builds a new one.
                editorSaveState.finishExport()
                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered)
                        ThreadUtils.onExportFinished()
                }
                saveState.imageSaver = null
            } else {
                // Schedules another render pass so the next chunk runs.
                flagAsDirty()
            }
            // Export passes return no texture downstream.
            return null
        } else {
            // Asks for the source at full quality over the whole stage, from (0,0) to
            // stageWidth×stageHeight. The pooled request is recycled once the texture has been
            // obtained.
            val request = TextureRequestPool.obtain(requested)
            request.setPreviewMode(false)
            val rect = FrameRect.obtain(0, 0, showState.stageWidth, showState.stageHeight)
            request.setRegion(rect)
            val result = requestSourceAsTexture(request)
            request.recycle()
            return result
        }
    }

    /**
     * Draws only when a source URI is loaded. With no frameRect, it first fits screenShape to a
     * rect built from the image's left/top and the stage size. With a frameRect given, the shape
     * from the last fit is reused.
     */
    protected fun showTextureInPreview(texture: RenderTarget, frameRect: FrameRect? = null) {
        if (loadState.sourceUri != null) {

            if (frameRect == null) {
                TransformSource.obtain().apply {
                    val imageRect = showState.imageRect
                    sourceFrame.set(imageRect)
                    setTargetFrame(imageRect)
                    screenShape.apply {
                        imageRect.let {
                            val frame = FrameRect.generateCenteredRect(
                                    it.left, it.top, showState.stageWidth, showState.stageHeight)
                            sourceFrame.set(frame)
                            setTargetFrame(frame)
                            frame.updateBounds()
                            setShape(frame, frame)
                        }
                    }
                }.recycle()
            }

            // Binds the program to the quad, sets the texture, draws and unbinds.
            screenShape.apply {
                enable(drawToScreenProgram)
                drawToScreenProgram.setUniformImage(texture)
                draw()
                disable()
            }
        }
    }

}
