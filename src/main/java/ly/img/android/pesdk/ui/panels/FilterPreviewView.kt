/*
 * Renders a preview of the loaded image through a chosen filter on an OpenGL view. Each frame
 * clears to opaque black, takes the shared preview texture and draws it on one rect. It uses a 3D
 * LUT program, a duo-tone program or a plain shape-draw program, depending on the filter's type.
 * An atomic flag, set by setFilter or a load request, tells the draw pass to upload the LUT bitmap
 * again. The view keeps requesting renders while shouldRedraw reports true.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.GL_NEAREST
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glClearColor
import android.util.AttributeSet

import java.util.concurrent.atomic.AtomicBoolean

import filter.ColorLut
import filter.FilterConfig
import filter.ParamConfig
import ly.img.android.opengl.canvas.GlRect
import app.settings.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.opengl.programs.GlProgram3DLut
import ly.img.android.pesdk.backend.opengl.programs.GlProgramDuoTone
import ly.img.android.pesdk.backend.views.abstracts.AbstractGlView
import delegates.GlObjectFactory

open class FilterPreviewView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) :
    AbstractGlView(context, set, defStyle) {
    private val shape by GlObjectFactory { GlRect(GlRect.DEFAULT_VERTICES, true) }
    private val lutProgram by GlObjectFactory { GlProgram3DLut() }

    private val lutTexture by GlObjectFactory {
        GlImageTexture().apply {
            // Nearest filtering stops neighbouring LUT cells from being blended when sampled, and
            // clamping keeps lookups at the edges from wrapping around.
            setFilterAndWrap(GL_NEAREST, GL_CLAMP_TO_EDGE)
        }
    }
    private val duoToneProgram by GlObjectFactory { GlProgramDuoTone() }
    private val shapeDrawProgram by GlObjectFactory { GlProgramShapeDraw() }
    private var filter: FilterConfig? = null

    /**
     * Set by setFilter and onLoadRequested and cleared in onDrawGl. Because getAndSet reads and
     * clears in one step, a request made between frames is either taken by this frame or kept for
     * the next.
     */
    private var lutUploadPending = AtomicBoolean(false)

    /**
     * Only marks the LUT for upload on the next draw and always returns true.
     */
    override fun onLoadRequested(): Boolean {
        lutUploadPending.set(true)
        return true
    }

    private fun redrawView(view: FilterPreviewView) {
        view.requestRender()
    }

    override fun onDrawGl() {
        glClearColor(0f, 0f, 0f, 1f)
        glClear(GL_COLOR_BUFFER_BIT)
        // When no preview texture is available, the frame stays cleared to black.
        RoxLoadOperation.getPreviewTexture()?.also { loadResult ->
            val uploadLut = lutUploadPending.getAndSet(false)
            // Copied to a local so the smart casts below work on one stable value, even if
            // setFilter replaces the field meanwhile.
            val config = filter
            when (config) {
                is ColorLut -> {
                    // The LUT bitmap is uploaded only once per filter change or reload request
                    if (uploadLut)
                        // The flag is consumed on every frame that has a texture, including
                        // non-LUT frames, so a bitmap is loaded only when it was requested.
                        lutTexture.setBitmap(config.loadBitmap())
                    lutProgram.matrix = loadResult.matrix
                    shape.also {
                        it.enable(lutProgram)
                        lutProgram.lutTexture = lutTexture
                        lutProgram.rows = config.rows
                        lutProgram.columns = config.columns
                        // Full intensity, so the preview shows the complete LUT effect.
                        lutProgram.intensity = 1.0f
                        lutProgram.textureSize = config.textureSize

                        lutProgram.source = loadResult

                        it.draw()
                        it.disable()
                    }
                }
                is ParamConfig -> {
                    duoToneProgram.matrix = loadResult.matrix
                    shape.also {
                        it.enable(duoToneProgram)
                        // The duo-tone preview is drawn at full intensity.
                        duoToneProgram.intensity = 1.0f

                        duoToneProgram.source = loadResult
                        duoToneProgram.width = config.width
                        duoToneProgram.height = config.height

                        it.draw()
                        it.disable()
                    }
                }
                else -> {
                    // A null or unrecognised filter falls through here, and the preview texture is
                    // drawn without changes.
                    shapeDrawProgram.matrix = loadResult.matrix
                    shape.also {
                        it.enable(shapeDrawProgram)

                        shapeDrawProgram.setUniformImage(loadResult)

                        it.draw()
                        it.disable()
                    }
                }
            }
        }
        // Posting the render request keeps it out of the current draw call while still producing
        // continuous frames as long as shouldRedraw is true.
        if (shouldRedraw()) post { redrawView(this) }
    }

    open fun setFilter(filter: FilterConfig) {
        this.filter = filter
        // A new filter may use a different LUT bitmap, so the next LUT frame loads it again.
        lutUploadPending.set(true)
    }
}
