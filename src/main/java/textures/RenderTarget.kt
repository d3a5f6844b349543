package textures

import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlResource

/**
 * A GL texture that operations render into or read from, and that programs sample. The texture
 * name is made on first use on the GL thread and dropped when the context is lost.
 */
abstract class RenderTarget(val textureType: Int = GLES20.GL_TEXTURE_2D) : GlResource() {

  /** The GL texture name, 0 while none exists. */
  var textureHandle = 0
    protected set

  var textureWidth = 0
    protected set
  var textureHeight = 0
    protected set

  /**
   * The 4x4 transform (column-major) from texture coordinates into this texture's content; the
   * identity for textures filled from bitmaps or frame buffers.
   */
  val matrix: FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)

  val isExternalTexture: Boolean
    get() = textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES

  private var minFilter = GLES20.GL_LINEAR
  private var magFilter = GLES20.GL_LINEAR
  private var wrap = GLES20.GL_CLAMP_TO_EDGE

  /** Sets the min filter (mip-map filters apply to it only) and a matching mag filter. */
  fun setFilter(filter: Int) {
    setFilterAndWrap(filter, wrap)
  }

  fun setFilterAndWrap(filter: Int, wrap: Int) {
    minFilter = filter
    magFilter = when (filter) {
      GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_NEAREST_MIPMAP_LINEAR -> GLES20.GL_NEAREST
      else -> GLES20.GL_LINEAR
    }
    this.wrap = wrap
    if (textureHandle != 0) applyParameters()
  }

  /** Creates the texture name if needed; returns it. */
  protected fun ensureHandle(): Int {
    if (textureHandle == 0) {
      val handles = IntArray(1)
      GLES20.glGenTextures(1, handles, 0)
      textureHandle = handles[0]
      applyParameters()
    }
    return textureHandle
  }

  private fun applyParameters() {
    GLES20.glBindTexture(textureType, textureHandle)
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrap)
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrap)
  }

  /** True for min filters that read mip-map levels, which then must be generated. */
  protected val usesMipMaps: Boolean
    get() = minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST

  /** Called before the texture is sampled, e.g. to upload pending pixels. */
  protected open fun onBeforeBind() {}

  /** Binds this texture to texture unit [unit] and returns the unit, for a sampler uniform. */
  fun bindTexture(unit: Int): Int {
    onBeforeBind()
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
    GLES20.glBindTexture(textureType, ensureHandle())
    return unit
  }

  override fun onRelease() {
    // The handle belonged to the lost context; a delete is only sent while it may still exist.
    if (textureHandle != 0 && Thread.currentThread() is ly.img.android.opengl.egl.GlThread) {
      GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
    }
    textureHandle = 0
  }

  companion object {
    private var queriedMaxSize = 0

    /** The drawable shown where an XML drawable can't be loaded. */
    @JvmField
    var fallbackDrawableId = ly.img.android.R.drawable.imgly_icon_fallback

    /**
     * The largest texture side the GL implementation takes, queried once on the GL thread. A GL
     * that reports none (no context) gives 2048, the size every OpenGL ES 2.0 device supports in
     * practice.
     */
    @JvmStatic
    val maxTextureSize: Int
      get() {
        if (queriedMaxSize <= 0) {
          val size = IntArray(1)
          GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
          if (size[0] > 0) queriedMaxSize = size[0] else return 2048
        }
        return queriedMaxSize
      }
  }
}
