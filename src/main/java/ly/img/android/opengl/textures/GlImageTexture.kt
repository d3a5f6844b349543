package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import textures.RenderTarget

/**
 * A 2D texture holding a bitmap. [setBitmap] may be called on any thread; the pixels are uploaded
 * on the GL thread the next time the texture is bound.
 */
open class GlImageTexture : RenderTarget() {

  private var pendingBitmap: Bitmap? = null
  /** The bitmap uploaded last, uploaded again once the context is lost. */
  private var uploadedBitmap: Bitmap? = null

  @Synchronized
  fun setBitmap(bitmap: Bitmap) {
    pendingBitmap = bitmap
    textureWidth = bitmap.width
    textureHeight = bitmap.height
  }

  @Synchronized
  override fun onBeforeBind() {
    val bitmap = pendingBitmap ?: return
    pendingBitmap = null
    uploadedBitmap = bitmap
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ensureHandle())
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
    if (usesMipMaps) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
  }

  @Synchronized
  override fun onRelease() {
    super.onRelease()
    if (pendingBitmap == null) pendingBitmap = uploadedBitmap
  }

  companion object {
    /** A texture sampled with linear filtering, clamped at the edges. */
    @JvmStatic
    fun LINEAR() = GlImageTexture().apply { setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
  }
}
