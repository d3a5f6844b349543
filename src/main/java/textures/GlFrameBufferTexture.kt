package textures

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.egl.GlThread
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A 2D texture with its own frame buffer: between [startRecord] and [stopRecord] all drawing goes
 * into the texture, with the viewport set to the texture size.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : RenderTarget() {

  private var frameBufferHandle = 0
  private var allocatedWidth = 0
  private var allocatedHeight = 0
  private val previousFrameBuffer = IntArray(1)
  private val previousViewport = IntArray(4)

  init {
    textureWidth = width
    textureHeight = height
  }

  /** Sets the size; the texture storage is reallocated on the next [startRecord]. */
  fun changeSize(width: Int, height: Int) {
    textureWidth = width.coerceAtLeast(1)
    textureHeight = height.coerceAtLeast(1)
  }

  /** Takes the size of [texture]. */
  fun adjustSizeTo(texture: RenderTarget) {
    changeSize(texture.textureWidth, texture.textureHeight)
  }

  private fun ensureStorage() {
    val handle = ensureHandle()
    if (allocatedWidth != textureWidth || allocatedHeight != textureHeight) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle)
      GLES20.glTexImage2D(
        GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0,
        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
      )
      allocatedWidth = textureWidth
      allocatedHeight = textureHeight
    }
    if (frameBufferHandle == 0) {
      val handles = IntArray(1)
      GLES20.glGenFramebuffers(1, handles, 0)
      frameBufferHandle = handles[0]
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, handle, 0)
      val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
      if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        throw RuntimeException("Frame buffer incomplete: 0x" + Integer.toHexString(status))
      }
    }
  }

  /**
   * Directs drawing into this texture. [clear] fills it with [clearColor] (an ARGB colour int)
   * first, otherwise the earlier content stays.
   */
  @JvmOverloads
  fun startRecord(clear: Boolean = false, clearColor: Int = 0) {
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
    ensureStorage()
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
    GLES20.glViewport(0, 0, textureWidth, textureHeight)
    if (clear) {
      GLES20.glClearColor(
        Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
        Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f
      )
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
  }

  /** Returns drawing to the frame buffer and viewport that were bound before [startRecord]. */
  fun stopRecord() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
    GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
    if (usesMipMaps) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
      GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
    }
  }

  /** Reads the texture's pixels into a new bitmap (row 0 of GL is the bottom row). */
  fun readBitmap(): Bitmap {
    val buffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4).order(ByteOrder.nativeOrder())
    startRecord(false)
    GLES20.glReadPixels(0, 0, textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
    stopRecord()
    val bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888)
    buffer.rewind()
    bitmap.copyPixelsFromBuffer(buffer)
    val flip = android.graphics.Matrix().apply { setScale(1f, -1f) }
    return Bitmap.createBitmap(bitmap, 0, 0, textureWidth, textureHeight, flip, false)
  }

  override fun onRelease() {
    if (frameBufferHandle != 0 && Thread.currentThread() is GlThread) {
      GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferHandle), 0)
    }
    frameBufferHandle = 0
    allocatedWidth = 0
    allocatedHeight = 0
    super.onRelease()
  }
}
