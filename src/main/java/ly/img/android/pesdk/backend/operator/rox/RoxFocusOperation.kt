/*
 * Applies a radial, linear, mirrored or Gaussian focus blur to the source image as an OpenGL
 * operation. doOperation passes the source through untouched when no focus type is set. Otherwise
 * prepareSourceMipMap renders the requested region into a stack of up to eight padded, downsampled
 * levels. One apply method then blurs that stack into a second stack with the same layout, and
 * blurs the second stack into frameBufferTexture, which is returned. Textures, programs, frame and
 * mappedPoints are fields reused on every call, so the apply methods depend on doOperation having
 * filled the source stack and frame first.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import transform.FrameRect
import transform.TransformMatrix
import delegates.GlObjectFactory
import textures.GlFrameBufferTexture
import textures.RenderTarget
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.utils.FocusTransform
import render.RenderRequest
import yj.TextureRequestPool
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max

/**
 * Open so subclasses can reuse the protected apply methods. Each call renders into the same cached
 * textures, so a returned texture is overwritten by the next doOperation.
 */
open class RoxFocusOperation : RoxGlOperation() {
    /**
     * Returned by getEstimatedMemoryConsumptionFactor. The value 2 matches the two full-size
     * texture stacks, source and pre-step, that this operation keeps alongside its output.
     */
    private val memoryConsumptionFactor = 2f

    /**
     * Each focus mode has its own program held through GlObjectFactory. A single doOperation
     * call touches only the program of the active mode.
     */
    private val radialBlurProgram by GlObjectFactory { GlProgramRadialBlur() }
    private val linearBlurProgram by GlObjectFactory { GlProgramLinearBlur() }
    private val mirroredBlurProgram by GlObjectFactory { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by GlObjectFactory { GlProgramGaussianBlur() }

    /**
     * Holds the padded, downsampled copies of the requested source, one texture per level. All
     * four blur modes read it in their first pass.
     */
    private val sourceVirtualMipMapTexture by GlObjectFactory {
        GlVirtualMipMapTexture()
    }

    /**
     * Intermediate stack written by the first blur pass and read by the final pass. It is rebuilt
     * on every apply call with the same sizes and paddings as the source stack.
     */
    private val preStepVirtualMipMapTexture by GlObjectFactory {
        GlVirtualMipMapTexture()
    }

    /**
     * Final output of every blurred render. Its size is set to the source stack's texture size at
     * the end of prepareSourceMipMap.
     */
    private val frameBufferTexture by GlObjectFactory {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    private val showState: EditorShowState get() = showStateHolder.value
    /**
     * The state from stateHandler.getStateModel is fetched by lazy on first access and then reused for
     * the lifetime of this operation.
     */
    private val showStateHolder = lazy {
        stateHandler.getStateModel(EditorShowState::class.java)
    }

    private val focusSettings: FocusSettings get() = focusSettingsHolder.value
    private val focusSettingsHolder = lazy {
        stateHandler.getStateModel(FocusSettings::class.java)
    }

    private val transformSettings: TransformSettings get() = transformSettingsHolder.value
    private val transformSettingsHolder = lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }

    /**
     * Scratch buffer holding two points as x0, y0, x1, y1. applyLinearBlur and applyMirroredBlur
     * overwrite it on each call before rotating it.
     */
    private val mappedPoints = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Stage rectangle in which focus positions and radii are expressed. doOperation sets it from
     * EditorShowState, and the apply methods pass it to setSourceRegion.
     */
    private val frame = FrameRect.obtain()

    /**
     * Renders the requested source into the levels of [sourceVirtualMipMapTexture].
     */
    private fun prepareSourceMipMap(requested: RenderRequest): GlVirtualMipMapTexture {
        // Pooled copy of the request. It is reused for every level's source request with a
        // different region and sampling, and is recycled after the loop.
        val sourceRequestParams = TextureRequestPool.obtain(requested)

        // Reference blur size: one twentieth of the shorter frame side, measured in requested
        // pixels. For example, a frame of 1080×1920 at sampling 1 gives 1080 / 1 / 20 = 54.
        val scale = minOf(frame.width(), frame.height()) / requested.getSampling() / 20
        // Serves as the padding radius, in level pixels, added around every non-virtual level
        // outside preview mode.
        val sourceMipMapId = 5
        // Number of halvings needed for the reference size to shrink to the padding radius.
        // Continuing the example, 54 / 5 = 10.8 and log2(10.8) ≈ 3.43, which rounds up to 4.
        val maxBlurLevel = ceil(log2(scale / sourceMipMapId)).toInt()

        // Resets the region scale to 1 before the stack is reconfigured for this request. The real
        // ratio is set further down, once width and height are known.
        sourceVirtualMipMapTexture.setRegionScaleX(1f)
        sourceVirtualMipMapTexture.setRegionScaleY(1f)

        sourceVirtualMipMapTexture.apply {
            val width = requested.getWidth()
            val height = requested.getHeight()
            val requestedRegion = requested.getRegion()
            // Preview renders use one blur level and no padding. Final renders use the computed
            // maxBlurLevel and a padding of 5 pixels per level.
            val blurMipMapId = if (requested.isPreviewMode()) 1 else maxBlurLevel
            val mipMapOffset = if (requested.isPreviewMode()) 0 else sourceMipMapId

            setMipMapOffset(mipMapOffset)
            setMaxBlurLevel(blurMipMapId)


            // Sets the level count to ceil(log2(max(1, (2^blurLevel × offset + longer side) /
            // (maxTextureSize / 2)))) + 1, capped at 8. With a maximum texture size of 4096 and a
            // 1000×1000 preview, 1000 / 2048 is clamped to 1, which gives 0 + 1 = 1 level. For a
            // final 4000-pixel side with blur level 4, (16 × 5 + 4000) / 2048 ≈ 1.99 gives 2
            // levels.
            setMipMapLevels(
                8.coerceAtMost(
                    ceil(
                        log2(
                            (((1 shl blurMipMapId) * mipMapOffset + max(
                                width,
                                height
                            )) / (RenderTarget.maxTextureSize / 2.0)).coerceAtLeast(1.0)
                        )
                    ).toInt() + 1
                )
            )

            setTextureWidth(width)
            setTextureHeight(height)

            // True when more blur levels are wanted than real levels exist. In that case the last
            // real level stands in for the missing ones by carrying a larger padding.
            val needVirtual = blurMipMapId > getMipMapLevels()

            setRegionScaleX(requestedRegion.width() / width)
            setRegionScaleY(requestedRegion.height() / height)


            // Level n is sampled at 2^n, so each level holds the source at half the resolution of
            // the previous one, plus its padding.
            for (blurLevel in 0 until getMipMapLevels()) {
                val blurWidthLevel = 1 shl blurLevel
                // Only the last level can be virtual.
                val useVirtualMipMap = needVirtual && blurLevel == getMipMapLevels() - 1

                // A virtual level gets padding for the deepest wanted level: offset ×
                // 2^(maxBlurLevel − level). With blur level 4, 2 levels and offset 5, level 1 gets
                // 5 × 2^3 = 40, and level 0 keeps 5.
                val blurRadius: Int = if (useVirtualMipMap) {
                    mipMapOffset * (1 shl blurMipMapId - blurLevel)
                } else {
                    mipMapOffset
                }

                // Each level is padded by the blur radius on both sides
                val blurWidth = (blurRadius * 2 + width / blurWidthLevel).coerceAtLeast(1)
                val blurHeight = (blurRadius * 2 + height / blurWidthLevel).coerceAtLeast(1)


                // Each level takes four consecutive ints in the info array: padded width, padded
                // height, radius, and twice the radius.
                this.getMipMapInfo()[blurLevel * 4 + 0] = blurWidth
                this.getMipMapInfo()[blurLevel * 4 + 1] = blurHeight
                this.getMipMapInfo()[blurLevel * 4 + 2] = blurRadius
                this.getMipMapInfo()[blurLevel * 4 + 3] = blurRadius * 2

                val texture = this.getTextures()[blurLevel]
                // A single level uses trilinear filtering, the virtual last level uses
                // nearest-mipmap filtering, and all other levels use plain linear filtering.
                if (this.getMipMapLevels() == 1)
                    texture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                else if (useVirtualMipMap)
                    texture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else
                    texture.setFilter(GLES20.GL_LINEAR)

                // This local shadows the frameBufferTexture field. It is the same level texture as
                // texture above, resized to the padded level size before anything is recorded into
                // it.
                val frameBufferTexture = this.getTextures()[blurLevel]
                frameBufferTexture.changeSize(blurWidth, blurHeight)

                try {
                    // Starts rendering into this level's texture. Every return path from here
                    // passes through the finally block, which calls stopRecord.
                    frameBufferTexture.startRecord(true, 0)


                    val mipMapParams = GlVirtualMipMapTexture.MipMapParams.obtain()
                    mipMapParams.setWidth(blurWidth)
                    mipMapParams.setHeight(blurHeight)

                    // The padding is given in source pixels: radius × 2^level. For example, 40
                    // level pixels at level 1 equal 80 source pixels.
                    mipMapParams.setPaddingLeft(blurRadius * blurWidthLevel)
                    mipMapParams.setPaddingTop(blurRadius * blurWidthLevel)


                    mipMapParams.setPaddingRight(blurRadius * blurWidthLevel)
                    mipMapParams.setPaddingBottom(blurRadius * blurWidthLevel)

                    // Asks the source for a 2^level downsampled image, so the level texture
                    // receives the source at its own resolution.
                    mipMapParams.setSampling(blurWidthLevel)

                    // The same padding as a fraction of the padded texture. For example, a radius
                    // of 5 on a 510-pixel-high level gives about 0.0098.
                    val blurVY = blurRadius.toFloat() / blurHeight
                    mipMapParams.setUvPaddingTop(blurVY)


                    val blurVX = blurRadius.toFloat() / blurWidth

                    mipMapParams.setUvPaddingLeft(blurVX)
                    mipMapParams.setUvPaddingRight(blurVX)
                    mipMapParams.setUvPaddingBottom(blurVY)

                    val mapRect = mipMapParams.getRegion()
                    mapRect.set(requestedRegion)

                    // Converts the source-pixel padding into region units via the
                    // region-to-texture ratio. This widens the requested region so the padded
                    // border holds real neighbouring image content.
                    val marginLeft = mipMapParams.getPaddingLeft() * getRegionScaleX()
                    val marginTop = mipMapParams.getPaddingTop() * getRegionScaleY()
                    val marginRight = mipMapParams.getPaddingRight() * getRegionScaleX()
                    val marginBottom = mipMapParams.getPaddingBottom() * getRegionScaleY()

                    mapRect.addMargin(marginLeft, marginTop, marginRight, marginBottom)

                    // sourceRequestParams is updated in place and returned. Every level reuses the
                    // same pooled request.
                    val subR = sourceRequestParams.setRegion(mipMapParams.getRegion()).setSampling(mipMapParams.getSampling())
                    val texture2 = requestSourceAsTexture(subR)

                    // Draws the requested source through the default draw program into the level
                    // texture that is currently recording.
                    glRect.enable(drawProgram)
                    drawProgram.setUniformImage(texture2)
                    glRect.draw()
                    glRect.disable()

                    // Returns the params to the pool.
                    mipMapParams.recycle()

                } catch (roe: Exception) {
                    roe.printStackTrace()
                } finally {
                    frameBufferTexture.stopRecord()
                }
            }

            // Fills the unused slots up to 8 with a copy of the last real level. This way any
            // level index read from the info array, up to 7, finds valid sizes and radii.
            for (blurLevel in getMipMapLevels() until 8) {
                this.getMipMapInfo()[blurLevel * 4 + 0] = this.getMipMapInfo()[(this.getMipMapLevels() - 1) * 4 + 0]
                this.getMipMapInfo()[blurLevel * 4 + 1] = this.getMipMapInfo()[(this.getMipMapLevels() - 1) * 4 + 1]
                this.getMipMapInfo()[blurLevel * 4 + 2] = this.getMipMapInfo()[(this.getMipMapLevels() - 1) * 4 + 2]
                this.getMipMapInfo()[blurLevel * 4 + 3] = this.getMipMapInfo()[(this.getMipMapLevels() - 1) * 4 + 3]
            }
        }

        // Returned to the pool only after all levels are drawn, because each level reuses it.
        sourceRequestParams.recycle()
        // Matches the output texture to the unpadded source size, so the final pass in the apply
        // methods writes at full request resolution.
        this.frameBufferTexture.changeSize(
            sourceVirtualMipMapTexture.getTextureWidth(),
            sourceVirtualMipMapTexture.getTextureHeight()
        )
        return sourceVirtualMipMapTexture
    }

    /**
     * Picks the blur mode from FocusSettings, builds the source stack, maps focus settings into
     * stage space through FocusTransform, and runs the matching apply method. It returns
     * frameBufferTexture.
     */
    override fun doOperation(requested: RenderRequest): RenderTarget {
        val focusType = focusSettings.focusMode
        // With no focus type set, the source texture is returned directly. No stack is built, and
        // frameBufferTexture is not touched.
        if (focusType == FocusSettings.MODE.NO_FOCUS) {
            val sourceRequestParams = TextureRequestPool.obtain(requested)
            val sourceTexture = requestSourceAsTexture(sourceRequestParams)
            sourceRequestParams.recycle()
            return sourceTexture
        }

        // Updates the stage frame that prepareSourceMipMap and setSourceRegion in the apply
        // methods use.
        frame.set(showState.getStageRect())

        // Must run before any apply method, since each apply method reads the sizes, offset and
        // levels of the source stack.
        prepareSourceMipMap(requested)

        val focusTransform = FocusTransform.obtain()

        val transformation = transformSettings.getTransformation()
        // Uses the current image transformation and frame size so focus positions and radii are
        // expressed in stage coordinates. Only the focus transform is kept; the transformation
        // object is recycled right after.
        focusTransform.setTransformation(transformation, frame.width(), frame.height())
        transformation.recycle()

        focusTransform.setFocus(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.innerRadius,
            focusSettings.outerRadius,
            focusSettings.focusAngle
        )

        // For a 1080×1920 frame the base radius is 54. Intensity 0.5 then gives 27, and the + 1
        // below makes it 28. Because of the + 1, zero intensity still yields a radius of 1.
        val blurRadius = minOf(frame.width(), frame.height()) / 20f
        val value = focusSettings.intensity * blurRadius
        val matrixSource = requested.getRegion()
        when (focusType) {
            FocusSettings.MODE.RADIAL -> applyRadialBlur(value + 1, matrixSource, focusTransform)
            FocusSettings.MODE.LINEAR -> applyLinearBlur(value + 1, matrixSource, focusTransform)
            FocusSettings.MODE.MIRRORED -> applyMirroredBlur(value + 1, matrixSource, focusTransform)
            FocusSettings.MODE.GAUSSIAN -> applyGaussianBlur(value + 1, matrixSource)
            // NO_FOCUS already returned at the top of this method, so this branch is never
            // reached. It only makes the when cover every focus type.
            FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
        }

        // Recycled after the apply method has read all its values from it.
        focusTransform.recycle()

        // Holds the blurred result written by the final pass of the chosen apply method.
        return frameBufferTexture
    }

    /**
     * Two-pass blur over the whole image with no focus region. The first pass runs per level from
     * the source stack into the pre-step stack, and the second pass runs from the pre-step stack
     * into frameBufferTexture.
     */
    protected fun applyGaussianBlur(radius: Float, regionRect: FrameRect) {

        // Configures the program to read a virtual mip-map texture with as many levels as the
        // source stack. This must match the stack built in prepareSourceMipMap.
        gaussianBlurProgram.setupSource(
            textureType = GlVirtualMipMapTexture.TextureChoice.TEXTURE_CHOICE,
            levels = sourceVirtualMipMapTexture.getMipMapLevels()
        )

        gaussianBlurProgram.apply {
            useProgram()
            // Maps the requested region inside the stage frame onto the source stack's texture
            // size, so shader coordinates line up with stage-space uniforms.
            setSourceRegion(
                regionRect,
                frame,
                sourceVirtualMipMapTexture.getTextureWidth(),
                sourceVirtualMipMapTexture.getTextureHeight()
            )
            setUniformSize(sourceVirtualMipMapTexture.getTextureWidth(), sourceVirtualMipMapTexture.getTextureHeight())
            setUniformBlurRadius(radius)

            // Rebuilds the pre-step stack with the same width, height, offset and maximum blur
            // level as the source stack. Each of its levels therefore has the same padded size as
            // the matching source level.
            preStepVirtualMipMapTexture.apply {
                val width = sourceVirtualMipMapTexture.getTextureWidth()
                val height = sourceVirtualMipMapTexture.getTextureHeight()
                val mipMapOffset = sourceVirtualMipMapTexture.getMipMapOffset()
                val maxBlurLevel = sourceVirtualMipMapTexture.getMaxBlurLevel()

                setMipMapOffset(mipMapOffset)
                setMaxBlurLevel(maxBlurLevel)

                setMipMapLevels(
                    8.coerceAtMost(
                        ceil(
                            log2(
                                (((1 shl maxBlurLevel) * mipMapOffset + max(
                                    width,
                                    height
                                )) / (RenderTarget.maxTextureSize / 2.0)).coerceAtLeast(1.0)
                            )
                        ).toInt() + 1
                    )
                )

                setTextureWidth(width)
                setTextureHeight(height)

                // Same rule as in prepareSourceMipMap: the last level becomes virtual when more
                // blur levels are wanted than exist.
                val needVirtual = maxBlurLevel > getMipMapLevels()


                for (blurLevel in 0 until getMipMapLevels()) {
                    val blurWidthLevel = 1 shl blurLevel
                    val useVirtualMipMap = needVirtual && blurLevel == getMipMapLevels() - 1

                    // Same padding rule as the source stack. This keeps both stacks' info arrays
                    // identical, so a level index means the same area in each.
                    val blurRadius: Int = if (useVirtualMipMap) {
                        mipMapOffset * (1 shl maxBlurLevel - blurLevel)
                    } else {
                        mipMapOffset
                    }

                    // Each level is padded by the blur radius on both sides
                    val blurWidth = (blurRadius * 2 + width / blurWidthLevel).coerceAtLeast(1)
                    val blurHeight = (blurRadius * 2 + height / blurWidthLevel).coerceAtLeast(1)

                    // Info layout per level is width, height, radius, and twice the radius, as in
                    // the source stack.
                    this.getMipMapInfo()[blurLevel * 4 + 0] = blurWidth
                    this.getMipMapInfo()[blurLevel * 4 + 1] = blurHeight
                    this.getMipMapInfo()[blurLevel * 4 + 2] = blurRadius
                    this.getMipMapInfo()[blurLevel * 4 + 3] = blurRadius * 2

                    val texture = this.getTextures()[blurLevel]
                    if (this.getMipMapLevels() == 1)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    else if (useVirtualMipMap)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    else
                        texture.setFilter(GLES20.GL_LINEAR)

                    // Local shadow of the frameBufferTexture field. It is the pre-step level
                    // texture being written.
                    val frameBufferTexture = this.getTextures()[blurLevel]
                    frameBufferTexture.changeSize(blurWidth, blurHeight)

                    try {
                        frameBufferTexture.startRecord(true, 0)

                        val mipMapParams = GlVirtualMipMapTexture.MipMapParams.obtain()
                        mipMapParams.setWidth(blurWidth)
                        mipMapParams.setHeight(blurHeight)

                        mipMapParams.setPaddingLeft(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingTop(blurRadius * blurWidthLevel)


                        mipMapParams.setPaddingRight(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingBottom(blurRadius * blurWidthLevel)

                        mipMapParams.setSampling(blurWidthLevel)

                        val blurVY = blurRadius.toFloat() / blurHeight
                        mipMapParams.setUvPaddingTop(blurVY)

                        val blurVX = blurRadius.toFloat() / blurWidth

                        mipMapParams.setUvPaddingLeft(blurVX)
                        mipMapParams.setUvPaddingRight(blurVX)
                        mipMapParams.setUvPaddingBottom(blurVY)

                        // Passes this level's UV padding to the shader.
                        gaussianBlurProgram.apply {
                            setUniformTexturePadding(
                                mipMapParams.getUvPaddingLeft(),
                                mipMapParams.getUvPaddingTop(),
                                mipMapParams.getUvPaddingRight(),
                                mipMapParams.getUvPaddingBottom()
                            )
                        }

                        // First pass direction. The final pass uses (−0.5, 0.5), which is
                        // perpendicular to this vector.
                        gaussianBlurProgram.setUniformDirection(0.5f, 0.5f)

                        // The first pass always reads the source stack, whichever pre-step level
                        // is being written.
                        gaussianBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                        gaussianBlurProgram.draw()

                        mipMapParams.recycle()
                    } catch (roe: Exception) {
                        roe.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecord()
                    }
                }

                // Copies the last real level into the unused slots up to 8, as in the source
                // stack.
                for (blurLevel in getMipMapLevels() until 8) {
                    this.getMipMapInfo()[blurLevel * 4 + 0] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 0]
                    this.getMipMapInfo()[blurLevel * 4 + 1] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 1]
                    this.getMipMapInfo()[blurLevel * 4 + 2] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 2]
                    this.getMipMapInfo()[blurLevel * 4 + 3] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 3]
                }
            }
        }

        // Final pass into the output texture, which has no padding. That is why the UV padding is
        // reset to zero before drawing from the pre-step stack.
        frameBufferTexture.apply {
            try {
                startRecord(true, 0)
                gaussianBlurProgram.setUniformTexturePadding(0f, 0f, 0f, 0f)
                gaussianBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                // Perpendicular to the (0.5, 0.5) direction of the first pass.
                gaussianBlurProgram.setUniformDirection(-.5f, .5f)
                gaussianBlurProgram.draw()
            } catch (roe: Exception) {
                roe.printStackTrace()
            } finally {
                stopRecord()
            }
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Blurs the image relative to a rotated line through the focus point. Two points define the
     * line and are passed to the shader as start and end. The two-pass, two-stack rendering is the
     * same as in applyGaussianBlur.
     */
    protected fun applyLinearBlur(radius: Float, regionRect: FrameRect, scaleContext: FocusTransform) {

        val focusPosX = scaleContext.getFocusX()
        val focusPosY = scaleContext.getFocusY()
        val rotation = scaleContext.getFocusAngle()
        // The width of the transition band between the inner and outer focus radius.
        val safeArea = scaleContext.getOuterRadius() - scaleContext.getInnerRadius()
        val p = mappedPoints
        p[0] = focusPosX
        p[1] = focusPosY
        p[2] = focusPosX
        // The end point lies straight above the focus at a distance of safeArea. For example, a
        // focus at (100, 200) with radii 30 and 80 gives the points (100, 200) and (100, 150)
        // before rotation.
        p[3] = focusPosY - safeArea

        // Rotates both points about the focus by the focus angle. The start point stays fixed, and
        // the end point turns around it.
        TransformMatrix.obtain().apply {
            setRotate(rotation, focusPosX, focusPosY)
            mapPoints(p)
            recycle()
        }

        linearBlurProgram.setupSource(
            textureType = GlVirtualMipMapTexture.TextureChoice.TEXTURE_CHOICE,
            levels = sourceVirtualMipMapTexture.getMipMapLevels()
        )

        linearBlurProgram.apply {
            useProgram()
            setSourceRegion(
                regionRect,
                frame,
                sourceVirtualMipMapTexture.getTextureWidth(),
                sourceVirtualMipMapTexture.getTextureHeight()
            )
            setUniformSize(sourceVirtualMipMapTexture.getTextureWidth(), sourceVirtualMipMapTexture.getTextureHeight())
            setUniformBlurRadius(radius)
            // Points in stage coordinates, matching the frame passed to setSourceRegion.
            setUniformStartPosition(p[0], p[1])
            setUniformEndPosition(p[2], p[3])

            preStepVirtualMipMapTexture.apply {
                val width = sourceVirtualMipMapTexture.getTextureWidth()
                val height = sourceVirtualMipMapTexture.getTextureHeight()
                val mipMapOffset = sourceVirtualMipMapTexture.getMipMapOffset()
                // As in the other modes, maxBlurLevel here is taken from the source stack's
                // maximum blur level. It drives both the level formula and the virtual-level
                // padding of the pre-step stack.
                val maxBlurLevel = sourceVirtualMipMapTexture.getMaxBlurLevel()

                setMipMapOffset(mipMapOffset)
                setMaxBlurLevel(maxBlurLevel)

                setMipMapLevels(
                    8.coerceAtMost(
                        ceil(
                            log2(
                                (((1 shl maxBlurLevel) * mipMapOffset + max(
                                    width,
                                    height
                                )) / (RenderTarget.maxTextureSize / 2.0)).coerceAtLeast(1.0)
                            )
                        ).toInt() + 1
                    )
                )
                setTextureWidth(width)
                setTextureHeight(height)

                // Here this compares the source stack's maximum blur level with the pre-step
                // stack's level count.
                val needVirtual = maxBlurLevel > getMipMapLevels()

                for (blurLevel in 0 until getMipMapLevels()) {
                    val blurWidthLevel = 1 shl blurLevel
                    val useVirtualMipMap = needVirtual && blurLevel == getMipMapLevels() - 1

                    val blurRadius: Int = if (useVirtualMipMap) {
                        mipMapOffset * (1 shl maxBlurLevel - blurLevel)
                    } else {
                        mipMapOffset
                    }

                    // Each level is padded by the blur radius on both sides
                    val blurWidth = (blurRadius * 2 + width / blurWidthLevel).coerceAtLeast(1)
                    val blurHeight = (blurRadius * 2 + height / blurWidthLevel).coerceAtLeast(1)

                    this.getMipMapInfo()[blurLevel * 4 + 0] = blurWidth
                    this.getMipMapInfo()[blurLevel * 4 + 1] = blurHeight
                    this.getMipMapInfo()[blurLevel * 4 + 2] = blurRadius
                    this.getMipMapInfo()[blurLevel * 4 + 3] = blurRadius * 2

                    val texture = this.getTextures()[blurLevel]
                    if (this.getMipMapLevels() == 1)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    else if (useVirtualMipMap)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    else
                        texture.setFilter(GLES20.GL_LINEAR)


                    val frameBufferTexture = this.getTextures()[blurLevel]
                    frameBufferTexture.changeSize(blurWidth, blurHeight)

                    try {
                        frameBufferTexture.startRecord(true, 0)

                        val mipMapParams = GlVirtualMipMapTexture.MipMapParams.obtain()
                        mipMapParams.setWidth(blurWidth)
                        mipMapParams.setHeight(blurHeight)

                        mipMapParams.setPaddingLeft(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingTop(blurRadius * blurWidthLevel)

                        mipMapParams.setPaddingRight(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingBottom(blurRadius * blurWidthLevel)

                        mipMapParams.setSampling(blurWidthLevel)

                        val blurVY = blurRadius.toFloat() / blurHeight
                        mipMapParams.setUvPaddingTop(blurVY)

                        val blurVX = blurRadius.toFloat() / blurWidth

                        mipMapParams.setUvPaddingLeft(blurVX)
                        mipMapParams.setUvPaddingRight(blurVX)
                        mipMapParams.setUvPaddingBottom(blurVY)

                        // Passes this level's UV padding to the shader. The first pass uses
                        // direction (0.5, 0.5) and reads the source stack.
                        linearBlurProgram.setUniformTexturePadding(
                            mipMapParams.getUvPaddingLeft(),
                            mipMapParams.getUvPaddingTop(),
                            mipMapParams.getUvPaddingRight(),
                            mipMapParams.getUvPaddingBottom()
                        )
                        linearBlurProgram.setUniformDirection(0.5f, 0.5f)
                        linearBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                        linearBlurProgram.draw()

                        mipMapParams.recycle()

                    } catch (roe: Exception) {
                        roe.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecord()
                    }
                }

                for (blurLevel in getMipMapLevels() until 8) {
                    this.getMipMapInfo()[blurLevel * 4 + 0] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 0]
                    this.getMipMapInfo()[blurLevel * 4 + 1] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 1]
                    this.getMipMapInfo()[blurLevel * 4 + 2] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 2]
                    this.getMipMapInfo()[blurLevel * 4 + 3] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 3]
                }
            }
        }


        // Final pass with zero padding, direction (−0.5, 0.5) and the pre-step stack as input,
        // written into frameBufferTexture.
        frameBufferTexture.apply {
            try {
                startRecord(true, 0)
                linearBlurProgram.setUniformTexturePadding(0f, 0f, 0f, 0f)
                linearBlurProgram.setUniformDirection(-.5f, .5f)
                linearBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                linearBlurProgram.draw()
            } catch (roe: Exception) {
                roe.printStackTrace()
            } finally {
                stopRecord()
            }
        }
    }

    /**
     * Reports the fixed factor of 2 held in memoryConsumptionFactor.
     */
    override val estimatedMemoryConsumptionFactor: Float
        get() = memoryConsumptionFactor

    /**
     * Blurs the image relative to a rotated line through the focus, using an inner radius and a
     * gradient band. This lets the shader treat both sides of the line alike. Rendering follows
     * the same two passes as applyGaussianBlur.
     */
    protected fun applyMirroredBlur(radius: Float, regionRect: FrameRect, scaleContext: FocusTransform) {
        val focusPosX = scaleContext.getFocusX()
        val focusPosY = scaleContext.getFocusY()
        val rotation = scaleContext.getFocusAngle()
        val innerRadius = scaleContext.getInnerRadius()
        val safeArea = scaleContext.getOuterRadius() - scaleContext.getInnerRadius()
        val p = mappedPoints
        // Half-length of the line along x. It places the two points 2000 units apart, so the
        // segment spans a long stretch of the stage.
        val longWay = 1000F
        p[0] = focusPosX - longWay
        p[1] = focusPosY
        p[2] = focusPosX + longWay
        p[3] = focusPosY

        // Rotates the horizontal line about the focus by the focus angle. The focus stays at the
        // segment's midpoint.
        TransformMatrix.obtain().apply {
            setRotate(rotation, focusPosX, focusPosY)
            mapPoints(p)
            recycle()
        }

        mirroredBlurProgram.setupSource(
            textureType = GlVirtualMipMapTexture.TextureChoice.TEXTURE_CHOICE,
            levels = sourceVirtualMipMapTexture.getMipMapLevels()
        )
        mirroredBlurProgram.apply {

            useProgram()
            setSourceRegion(
                regionRect,
                frame,
                sourceVirtualMipMapTexture.getTextureWidth(),
                sourceVirtualMipMapTexture.getTextureHeight()
            )
            setUniformSize(sourceVirtualMipMapTexture.getTextureWidth(), sourceVirtualMipMapTexture.getTextureHeight())
            setUniformBlurRadius(radius)
            // The inner radius is the sharp half-width around the line. The gradient size is the
            // width of the band between the inner and outer radius.
            setUniformInnerRadius(innerRadius)
            setUniformGradientSize(safeArea)
            // The rotated endpoints from mappedPoints, in stage coordinates.
            setUniformStartPosition(p[0], p[1])
            setUniformEndPosition(p[2], p[3])

            preStepVirtualMipMapTexture.apply {
                val width = sourceVirtualMipMapTexture.getTextureWidth()
                val height = sourceVirtualMipMapTexture.getTextureHeight()
                val mipMapOffset = sourceVirtualMipMapTexture.getMipMapOffset()
                // As in the Gaussian and radial modes, this comes from the source stack's maximum
                // blur level.
                val maxBlurLevel = sourceVirtualMipMapTexture.getMaxBlurLevel()

                setMipMapOffset(mipMapOffset)
                setMaxBlurLevel(maxBlurLevel)

                setMipMapLevels(
                    8.coerceAtMost(
                        ceil(
                            log2(
                                (((1 shl maxBlurLevel) * mipMapOffset + max(
                                    width,
                                    height
                                )) / (RenderTarget.maxTextureSize / 2.0)).coerceAtLeast(1.0)
                            )
                        ).toInt() + 1
                    )
                )
                setTextureWidth(width)
                setTextureHeight(height)

                val needVirtual = maxBlurLevel > getMipMapLevels()


                for (blurLevel in 0 until getMipMapLevels()) {
                    val blurWidthLevel = 1 shl blurLevel
                    val useVirtualMipMap = needVirtual && blurLevel == getMipMapLevels() - 1

                    val blurRadius: Int = if (useVirtualMipMap) {
                        mipMapOffset * (1 shl maxBlurLevel - blurLevel)
                    } else {
                        mipMapOffset
                    }

                    // Each level is padded by the blur radius on both sides
                    val blurWidth = (blurRadius * 2 + width / blurWidthLevel).coerceAtLeast(1)
                    val blurHeight = (blurRadius * 2 + height / blurWidthLevel).coerceAtLeast(1)

                    this.getMipMapInfo()[blurLevel * 4 + 0] = blurWidth
                    this.getMipMapInfo()[blurLevel * 4 + 1] = blurHeight
                    this.getMipMapInfo()[blurLevel * 4 + 2] = blurRadius
                    this.getMipMapInfo()[blurLevel * 4 + 3] = blurRadius * 2

                    val texture = this.getTextures()[blurLevel]
                    if (this.getMipMapLevels() == 1)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    else if (useVirtualMipMap)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    else
                        texture.setFilter(GLES20.GL_LINEAR)


                    val frameBufferTexture = this.getTextures()[blurLevel]
                    frameBufferTexture.changeSize(blurWidth, blurHeight)

                    try {
                        frameBufferTexture.startRecord(true, 0)

                        val mipMapParams = GlVirtualMipMapTexture.MipMapParams.obtain()
                        mipMapParams.setWidth(blurWidth)
                        mipMapParams.setHeight(blurHeight)

                        mipMapParams.setPaddingLeft(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingTop(blurRadius * blurWidthLevel)


                        mipMapParams.setPaddingRight(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingBottom(blurRadius * blurWidthLevel)

                        mipMapParams.setSampling(blurWidthLevel)

                        val blurVY = blurRadius.toFloat() / blurHeight
                        mipMapParams.setUvPaddingTop(blurVY)

                        val blurVX = blurRadius.toFloat() / blurWidth

                        mipMapParams.setUvPaddingLeft(blurVX)
                        mipMapParams.setUvPaddingRight(blurVX)
                        mipMapParams.setUvPaddingBottom(blurVY)

                        mirroredBlurProgram.setUniformTexturePadding(
                            mipMapParams.getUvPaddingLeft(),
                            mipMapParams.getUvPaddingTop(),
                            mipMapParams.getUvPaddingRight(),
                            mipMapParams.getUvPaddingBottom()
                        )
                        mirroredBlurProgram.setUniformDirection(0.5f, 0.5f)
                        mirroredBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                        mirroredBlurProgram.draw()

                        mipMapParams.recycle()

                    } catch (roe: Exception) {
                        roe.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecord()
                    }
                }

                for (blurLevel in getMipMapLevels() until 8) {
                    this.getMipMapInfo()[blurLevel * 4 + 0] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 0]
                    this.getMipMapInfo()[blurLevel * 4 + 1] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 1]
                    this.getMipMapInfo()[blurLevel * 4 + 2] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 2]
                    this.getMipMapInfo()[blurLevel * 4 + 3] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 3]
                }
            }
        }


        frameBufferTexture.apply {
            try {
                startRecord(true, 0)
                mirroredBlurProgram.setUniformTexturePadding(0f, 0f, 0f, 0f)
                mirroredBlurProgram.setUniformDirection(-.5f, .5f)
                mirroredBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                mirroredBlurProgram.draw()
            } catch (roe: Exception) {
                roe.printStackTrace()
            } finally {
                stopRecord()
            }
        }
    }

    /**
     * Blurs around a circular focus at the mapped center. The inner radius is kept sharp, and the
     * blur fades in over the gradient band. Rendering follows the same two passes as
     * applyGaussianBlur.
     */
    protected fun applyRadialBlur(radius: Float, regionRect: FrameRect, scaleContext: FocusTransform) {
        val focusPosX = scaleContext.getFocusX()
        val focusPosY = scaleContext.getFocusY()
        val innerRadius = scaleContext.getInnerRadius()
        // The width of the transition band between the inner and outer focus radius.
        val safeArea = scaleContext.getOuterRadius() - scaleContext.getInnerRadius()

        radialBlurProgram.setupSource(
            textureType = GlVirtualMipMapTexture.TextureChoice.TEXTURE_CHOICE,
            levels = sourceVirtualMipMapTexture.getMipMapLevels()
        )


        radialBlurProgram.apply {

            useProgram()
            setSourceRegion(
                regionRect,
                frame,
                sourceVirtualMipMapTexture.getTextureWidth(),
                sourceVirtualMipMapTexture.getTextureHeight()
            )
            setUniformSize(sourceVirtualMipMapTexture.getTextureWidth(), sourceVirtualMipMapTexture.getTextureHeight())
            setUniformBlurRadius(radius)
            setUniformInnerRadius(innerRadius)
            setUniformGradientSize(safeArea)
            // The focus center in stage coordinates. It needs no rotation, since the shape is a
            // circle.
            setUniformCenter(focusPosX, focusPosY)

            // Rebuilds the pre-step stack with the source stack's sizes, offset and maximum blur
            // level. Each level is then blurred from the source stack with direction (0.5, 0.5).
            preStepVirtualMipMapTexture.apply {
                val width = sourceVirtualMipMapTexture.getTextureWidth()
                val height = sourceVirtualMipMapTexture.getTextureHeight()
                val mipMapOffset = sourceVirtualMipMapTexture.getMipMapOffset()
                val maxBlurLevel = sourceVirtualMipMapTexture.getMaxBlurLevel()

                setMipMapOffset(mipMapOffset)
                setMaxBlurLevel(maxBlurLevel)

                setMipMapLevels(
                    8.coerceAtMost(
                        ceil(
                            log2(
                                (((1 shl maxBlurLevel) * mipMapOffset + max(
                                    width,
                                    height
                                )) / (RenderTarget.maxTextureSize / 2.0)).coerceAtLeast(1.0)
                            )
                        ).toInt() + 1
                    )
                )
                setTextureWidth(width)
                setTextureHeight(height)

                val needVirtual = maxBlurLevel > getMipMapLevels()


                for (blurLevel in 0 until getMipMapLevels()) {
                    val blurWidthLevel = 1 shl blurLevel
                    val useVirtualMipMap = needVirtual && blurLevel == getMipMapLevels() - 1

                    val blurRadius: Int = if (useVirtualMipMap) {
                        mipMapOffset * (1 shl maxBlurLevel - blurLevel)
                    } else {
                        mipMapOffset
                    }

                    // Each level is padded by the blur radius on both sides
                    val blurWidth = (blurRadius * 2 + width / blurWidthLevel).coerceAtLeast(1)
                    val blurHeight = (blurRadius * 2 + height / blurWidthLevel).coerceAtLeast(1)


                    this.getMipMapInfo()[blurLevel * 4 + 0] = blurWidth
                    this.getMipMapInfo()[blurLevel * 4 + 1] = blurHeight
                    this.getMipMapInfo()[blurLevel * 4 + 2] = blurRadius
                    this.getMipMapInfo()[blurLevel * 4 + 3] = blurRadius * 2

                    val texture = this.getTextures()[blurLevel]
                    if (this.getMipMapLevels() == 1)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    else if (useVirtualMipMap)
                        texture.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    else
                        texture.setFilter(GLES20.GL_LINEAR)

                    val frameBufferTexture = this.getTextures()[blurLevel]
                    frameBufferTexture.changeSize(blurWidth, blurHeight)

                    try {
                        frameBufferTexture.startRecord(true, 0)


                        val mipMapParams = GlVirtualMipMapTexture.MipMapParams.obtain()
                        mipMapParams.setWidth(blurWidth)
                        mipMapParams.setHeight(blurHeight)

                        mipMapParams.setPaddingLeft(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingTop(blurRadius * blurWidthLevel)


                        mipMapParams.setPaddingRight(blurRadius * blurWidthLevel)
                        mipMapParams.setPaddingBottom(blurRadius * blurWidthLevel)

                        mipMapParams.setSampling(blurWidthLevel)

                        val blurVY = blurRadius.toFloat() / blurHeight
                        mipMapParams.setUvPaddingTop(blurVY)

                        val blurVX = blurRadius.toFloat() / blurWidth

                        mipMapParams.setUvPaddingLeft(blurVX)
                        mipMapParams.setUvPaddingRight(blurVX)
                        mipMapParams.setUvPaddingBottom(blurVY)

                        radialBlurProgram.setUniformTexturePadding(
                            mipMapParams.getUvPaddingLeft(),
                            mipMapParams.getUvPaddingTop(),
                            mipMapParams.getUvPaddingRight(),
                            mipMapParams.getUvPaddingBottom()
                        )
                        radialBlurProgram.setUniformImage(sourceVirtualMipMapTexture)
                        radialBlurProgram.setUniformDirection(0.5f, 0.5f)
                        radialBlurProgram.draw()

                        mipMapParams.recycle()
                    } catch (roe: Exception) {
                        roe.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecord()
                    }
                }

                for (blurLevel in getMipMapLevels() until 8) {
                    this.getMipMapInfo()[blurLevel * 4 + 0] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 0]
                    this.getMipMapInfo()[blurLevel * 4 + 1] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 1]
                    this.getMipMapInfo()[blurLevel * 4 + 2] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 2]
                    this.getMipMapInfo()[blurLevel * 4 + 3] = this.getMipMapInfo()[(getMipMapLevels() - 1) * 4 + 3]
                }
            }
        }


        // The explicit this selects the output field, not a level texture. The final pass reads
        // the pre-step stack with zero padding and direction (−0.5, 0.5).
        this.frameBufferTexture.apply {
            try {
                startRecord(true, 0)
                radialBlurProgram.setUniformTexturePadding(0f, 0f, 0f, 0f)
                radialBlurProgram.setUniformImage(preStepVirtualMipMapTexture)
                radialBlurProgram.setUniformDirection(-.5f, .5f)
                radialBlurProgram.draw()
            } catch (roe: Exception) {
                roe.printStackTrace()
            } finally {
                stopRecord()
            }
        }
    }

    companion object

}
