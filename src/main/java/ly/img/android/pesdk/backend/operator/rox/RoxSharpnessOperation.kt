/*
 * Applies the sharpness adjustment. It fetches the source texture and returns it unchanged when
 * sharpness is zero. Otherwise it draws the source through the sharpness program into a
 * linear-filtered framebuffer texture that is resized to match the input.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import delegates.GlObjectFactory
import textures.GlFrameBufferTexture
import textures.RenderTarget
import wj.GlProgramSharpness
import render.RenderRequest
import yj.TextureRequestPool

class RoxSharpnessOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 1f

    private val sharpnessProgram: GlProgramSharpness by GlObjectFactory {
        GlProgramSharpness()
    }
    /**
     * A single framebuffer texture reused on every pass as the output target.
     */
    private val frameBufferTexture: GlFrameBufferTexture by GlObjectFactory {
        GlFrameBufferTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }


    override fun doOperation(requested: RenderRequest): RenderTarget? {
        val request = TextureRequestPool.obtain(requested)
        val input = requestSourceAsTexture(request)
        request.recycle()

        // A sharpness of 0 skips the framebuffer pass and returns the source texture itself.
        if (colorAdjustmentSettings.sharpness == 0f) return input

        val output = frameBufferTexture.apply {
            adjustSizeTo(input)
            try {
                startRecord(true, 0)
                sharpnessProgram.run {
                    useProgram()
                    setInputTexture(input)
                    // Texel size comes from the requested size, for example 1/1000 = 0.001 for a
                    // width of 1000.
                    setTexelSize(1f / requested.width, 1f / requested.height)
                    setSharpness(colorAdjustmentSettings.sharpness)
                    draw()
                }
            } catch (e: Exception) {
                // A failed draw is only printed, and the framebuffer is still returned as output.
                e.printStackTrace()
            } finally {
                // Recording ends even if the draw throws.
                stopRecord()
            }
        }
        return output
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
