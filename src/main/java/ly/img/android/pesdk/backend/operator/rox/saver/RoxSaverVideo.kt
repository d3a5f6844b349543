package ly.img.android.pesdk.backend.operator.rox.saver

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.ParcelFileDescriptor
import android.view.Surface
import app.AppContext
import app.codec.AudioEncoderFallback
import app.codec.VideoEncoderSelector
import audio.transcode.AudioTranscoder
import audio.transcode.MediaMuxerWrapper
import audio.transcode.Transcoder
import mediacodec.MediaCodecWrapper
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import textures.GlFrameBufferTexture
import textures.RenderTarget
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Saves a video: one frame per chunk, from the trim start to the trim end at the export frame
 * rate. Each frame is rendered by the export chain, drawn onto the input surface of the encoder
 * that [VideoEncoderSelector] picks (or queued as pixels where it gives none), and the encoded
 * samples go to the muxer; the composition's audio is encoded alongside by an [AudioTranscoder]
 * into the same muxer.
 */
class RoxSaverVideo(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation), Transcoder {

  private lateinit var muxer: MediaMuxer
  private lateinit var muxerWrapper: MediaMuxerWrapper
  private var fileDescriptor: ParcelFileDescriptor? = null
  private lateinit var encoder: MediaCodec
  private var inputSurface: Surface? = null
  private var eglSurface: EGLSurface? = null
  private var audioTranscoder: AudioTranscoder? = null
  private val frameTexture = GlFrameBufferTexture()
  private val bufferInfo = MediaCodec.BufferInfo()
  private var trackIndex = -1

  private var startTime = 0L
  private var endTime = 0L
  private var frameRate = 0

  override fun startExport() {
    val saveSettings = stateHandler.getStateModel(VideoEditorSaveSettings::class.java)
    val trimSettings = stateHandler.getStateModel(TrimSettings::class.java)
    // The trim start is what TrimSettings calls trimLength (see its documentation).
    startTime = trimSettings.trimLength
    endTime = trimSettings.endTime
    // -1 (the default) takes the source's frame rate.
    frameRate = saveSettings.exportFrameRate.takeIf { it > 0 }
      ?: stateHandler.getStateModel(LoadState::class.java).videoSource?.fetchFormatInfo()?.frameRate?.roundToInt()?.takeIf { it > 0 }
      ?: DEFAULT_FRAME_RATE

    val region = obtainExportRegion()
    val width = saveSettings.exportSize.width.takeIf { it > 0 } ?: region.width().toInt()
    val height = saveSettings.exportSize.height.takeIf { it > 0 } ?: region.height().toInt()
    region.recycle()

    // Without a bit rate, bits per pixel (or the default) times the pixels a second.
    val bitRate = saveSettings.bitRate.takeIf { it > 0 }
      ?: ((saveSettings.bitsPerPixel ?: DEFAULT_BITS_PER_PIXEL) * width * height * frameRate).toInt()

    val uri = saveState.exportUri ?: throw IllegalStateException("No export uri")
    muxer = if (uri.scheme == "file") {
      MediaMuxer(uri.path!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    } else {
      val descriptor = AppContext.getContext().contentResolver.openFileDescriptor(uri, "rw")!!
      fileDescriptor = descriptor
      MediaMuxer(descriptor.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }
    muxerWrapper = MediaMuxerWrapper(muxer)
    // Registered before the audio side, so the muxer waits for the video track too.
    muxerWrapper.register(this)

    val handle = VideoEncoderSelector.createEncoder(
      width, height, bitRate, frameRate, saveSettings.iFrameIntervalInSeconds,
      saveState.getExportFormat().getMimeType(), false
    )
    encoder = handle.getCodec()
    frameTexture.changeSize(handle.getWidth(), handle.getHeight())
    inputSurface = encoder.createInputSurface()
    encoder.start()

    if (!trimSettings.isMuted) {
      val audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioTranscoder.DEFAULT_SAMPLE_RATE, AudioTranscoder.DEFAULT_CHANNEL_COUNT)
      audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
      audioTranscoder = AudioTranscoder(stateHandler, muxerWrapper, MediaCodecWrapper(AudioEncoderFallback.createEncoder(audioFormat)), startTime, endTime).also {
        it.seek(endTime)
        it.start()
      }
    }
  }

  override fun processChunk(index: Int): Pair<ChunkResult, RenderTarget?> {
    val time = startTime + TimeUnit.SECONDS.toNanos(index.toLong()) / frameRate
    if (time >= endTime) {
      if (inputSurface != null) encoder.signalEndOfInputStream() else queueFrame(null, time - startTime)
      drainEncoder(true)
      return ChunkResult.DONE to null
    }
    stateHandler.getStateModel(VideoState::class.java).currentTime = time

    val region = obtainExportRegion()
    val texture = toFrameBuffer(requestExportTexture(region), frameTexture.textureWidth, frameTexture.textureHeight, frameTexture)
    region.recycle()
    if (inputSurface != null) drawOnEncoderSurface(texture, time - startTime) else queueFrame(texture, time - startTime)
    drainEncoder(false)
    return ChunkResult.NOT_DONE to texture
  }

  /** Draws [texture] on the encoder's input surface and hands it on with [presentationTime] (ns). */
  private fun drawOnEncoderSurface(texture: RenderTarget, presentationTime: Long) {
    val display = EGL14.eglGetCurrentDisplay()
    val context = EGL14.eglGetCurrentContext()
    val drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
    val readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
    if (display == null || inputSurface == null) return
    if (eglSurface == null) {
      val configs = arrayOfNulls<android.opengl.EGLConfig>(1)
      val count = IntArray(1)
      val attributes = intArrayOf(
        EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
      )
      EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)
      eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, intArrayOf(EGL14.EGL_NONE), 0)
    }
    EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
    copyToScreen(texture)
    EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTime)
    EGL14.eglSwapBuffers(display, eglSurface)
    EGL14.eglMakeCurrent(display, drawSurface, readSurface, context)
  }

  /**
   * Where the encoder gives no input surface (Robolectric's media shadows), hands it the pixels of
   * [texture] in an input buffer, or with none the end of the stream; [presentationTime] in ns.
   */
  private fun queueFrame(texture: GlFrameBufferTexture?, presentationTime: Long) {
    var index = encoder.dequeueInputBuffer(TIMEOUT_US)
    while (index < 0) {
      drainEncoder(false)
      index = encoder.dequeueInputBuffer(TIMEOUT_US)
    }
    val buffer = encoder.getInputBuffer(index)!!
    buffer.clear()
    var size = 0
    if (texture != null) {
      size = texture.textureWidth * texture.textureHeight * 4
      texture.startRecord(false)
      GLES20.glReadPixels(0, 0, texture.textureWidth, texture.textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
      texture.stopRecord()
    }
    encoder.queueInputBuffer(index, 0, size, presentationTime / 1000, if (texture == null) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
  }

  /** Writes what the encoder has ready to the muxer; with [endOfStream], until its last sample. */
  private fun drainEncoder(endOfStream: Boolean) {
    while (true) {
      val index = encoder.dequeueOutputBuffer(bufferInfo, if (endOfStream) TIMEOUT_US else 0L)
      when {
        index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
        index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> trackIndex = muxerWrapper.addTrack(encoder.outputFormat)
        index >= 0 -> {
          val buffer = encoder.getOutputBuffer(index)!!
          if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) bufferInfo.size = 0
          if (bufferInfo.size > 0 && trackIndex >= 0) {
            while (!muxerWrapper.isStarted) Thread.sleep(1)
            buffer.position(bufferInfo.offset)
            buffer.limit(bufferInfo.offset + bufferInfo.size)
            muxerWrapper.writeSampleData(trackIndex, buffer, bufferInfo)
          }
          encoder.releaseOutputBuffer(index, false)
          if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
        }
      }
    }
  }

  override fun finishingExport() {
    audioTranscoder?.let {
      it.stop()
      it.requestFinish()
    }
    encoder.stop()
    encoder.release()
    eglSurface?.let { EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), it) }
    eglSurface = null
    inputSurface?.release()
    if (muxerWrapper.isStarted) muxer.stop()
    muxer.release()
    fileDescriptor?.close()
  }

  override fun onGlContextCreated() {
    super.onGlContextCreated()
    eglSurface = null
  }

  companion object {
    private const val EGL_RECORDABLE_ANDROID = 0x3142
    private const val TIMEOUT_US = 10_000L
    private const val AUDIO_BIT_RATE = 128_000
    private const val DEFAULT_FRAME_RATE = 30
    private const val DEFAULT_BITS_PER_PIXEL = 0.25f
  }
}
