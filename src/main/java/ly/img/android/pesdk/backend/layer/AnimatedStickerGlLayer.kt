package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import render.RenderRequest
import texture.GifTexture
import textures.RenderTarget

/**
 * This layer displays images via the GPU and uploads animated gifs
 * to a [GifTexture].
 *
 * @see ImageStickerLayer
 *
 * @constructor Create a AnimatedStickerGlLayer with the given stateHandler
 * @param stateHandler leads the connection to the state
 * @param settings the settings of the displayed sticker
 */
@Keep
open class AnimatedStickerGlLayer(
    stateHandler: StateHandler,
    settings: ImageStickerLayerSettings
) : ImageStickerLayer(stateHandler, settings) {
    /**
     * the gif texture the gif is uploaded to.
     */
    var gifTexture: GifTexture? = null

    /**
     * If true this instances should behave as an Animated Gif Uploader.
     * Otherwise just as a Image/Sprite Displayer
     */
    private var isGif: Boolean = false

    /**
     * The video state, resolved lazily from the state handler.
     */
    private val videoState: VideoState by lazy {
        this.stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * Task that loads the gif into [gifTexture], or falls back to the default refresh.
     */
    private val loadGifTask = object : ThreadUtils.Task("AnimatedStickerGlLayer" + System.identityHashCode(null)) {
        override fun run() {
            // The type is read again on every run, so the result follows the image source
            // currently configured.
            checkType()
            if (isGif) {
                // Before GL setup the gif is loaded in glSetup instead, so this run does nothing.
                if (isSetupDone) {
                    // A local copy, so the null check and the load use the same texture even if
                    // the property is reassigned.
                    val gifTexture = gifTexture
                    // A failing stream read is treated like a missing stream and leads to the
                    // fallback below.
                    val rawStream = try {
                        settings.currentConfig.stickerSource.rawStream
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    if (rawStream != null && gifTexture != null) {
                        gifTexture.load(rawStream)
                        // set the sprite size to the size of a frame
                        spriteWidth = gifTexture.textureWidth
                        spriteHeight = gifTexture.textureHeight
                    } else {
                        // Loading the gif failed, fall back to the default refresh
                        isGif = false
                        super@AnimatedStickerGlLayer.refresh()
                    }
                }
            } else {
                super@AnimatedStickerGlLayer.refresh()
            }
        }
    }

    /**
     * Detect if the image source is a GIF.
     */
    private fun checkType() {
        isGif = settings.currentConfig.stickerSource.imageFormat === ImageFileFormat.GIF
    }

    /**
     * For a gif the texture is created in glSetup, so the load task runs on this thread instead of
     * the default setup.
     */
    override fun afterGlSetupDone() {
        if (isGif) {
            refreshSync()
        } else {
            super.afterGlSetupDone()
        }
    }

    override fun getGlTexture(): RenderTarget {
        // Uses the parent's texture when the source is not a gif or the gif texture has not been
        // created yet.
        return (if (isGif) gifTexture else null) ?: super.getGlTexture()
    }

    override fun setGlTexture(value: RenderTarget) {
        super.setGlTexture(value)
    }

    override fun glSetup(): Boolean {
        // The parent setup runs first; the gif is loaded only when that setup succeeded.
        var gl = super.glSetup()
        checkType()
        if (isGif && gl) {
            val rawStream = try {
                settings.currentConfig.stickerSource.rawStream
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (rawStream != null) {
                val tex = GifTexture()
                tex.setFilter(GLES20.GL_LINEAR)
                tex.load(rawStream)
                // set the sprite size to the size of a frame
                spriteWidth = tex.textureWidth
                spriteHeight = tex.textureHeight
                gifTexture = tex
            } else {
                // Without a stream this layer behaves as a plain image from now on.
                isGif = false
            }
            // On the gif path setup reports success even when no stream could be read.
            cacheLoading = false
            gl = true
            initialTextureRendered = true
        }
        return gl
    }

    @Throws(InterruptedException::class)
    override fun onDrawLayer(requested: RenderRequest) {
        if (isGif) {
            // Negative times are clamped to 0 and then divided by 1,000,000, e.g. 2,500,000,000
            // becomes 2500. Frames advance only while the video is not paused.
            val time = videoState.currentTime.coerceAtLeast(0L)
            gifTexture?.setFrameTime(time / 1000000, !videoState.isPaused)
        }
        super.onDrawLayer(requested)
    }

    override fun refresh() {
        // Runs the load task as a scheduled task; refreshSync runs it on the calling thread for
        // gifs.
        loadGifTask.start()
    }

    override fun refreshSync(): Boolean {
        return if (isGif) {
            loadGifTask.run()
            true
        } else {
            super.refreshSync()
        }
    }

}
