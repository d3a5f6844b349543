/*
 * Saves the image in two chunks. Chunk 0 renders the export region through the chain into
 * resultTexture and reads the result into a bitmap. Chunk 1 compresses that bitmap to the export
 * URI and reports DONE. The bitmap lives between the two chunks and is recycled in
 * finishingExport.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import app.AppContext
import textures.GlFrameBufferTexture
import textures.RenderTarget

/**
 * Saves the image as PNG: the first chunk renders the export chain into a bitmap of the export
 * region's size, the second writes it to [ly.img.android.pesdk.backend.model.state.EditorSaveState.exportUri].
 */
open class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  protected open val compressFormat = Bitmap.CompressFormat.PNG
  /**
   * PNG is lossless, so Bitmap.compress ignores the quality for it. The value only matters to
   * subclasses such as the JPEG saver.
   */
  protected open val quality = 100

  private val resultTexture = GlFrameBufferTexture()
  private var bitmap: Bitmap? = null

  override fun startExport() {
    bitmap = null
  }

  override fun processChunk(index: Int): Pair<ChunkResult, RenderTarget?> {
    return if (index == 0) {
      val region = obtainExportRegion()
      // A region less than one pixel wide, for example 0.6, would truncate to 0. Clamping it gives
      // a 1 x 1 target instead.
      val width = region.width().toInt().coerceAtLeast(1)
      val height = region.height().toInt().coerceAtLeast(1)
      val texture = toFrameBuffer(requestExportTexture(region), width, height, resultTexture)
      region.recycle()
      bitmap = texture.readBitmap()
      // The rendered texture is returned so that this pass also has a result.
      ChunkResult.NOT_DONE to texture
    } else {
      val uri = saveState.exportUri
      val result = bitmap
      // Without an export URI or a bitmap nothing is written, but the chunk still reports DONE.
      if (uri != null && result != null) {
        AppContext.getContext().contentResolver.openOutputStream(uri)!!.use { result.compress(compressFormat, quality, it) }
      }
      ChunkResult.DONE to null
    }
  }

  override fun finishingExport() {
    bitmap?.recycle()
    bitmap = null
  }
}
