/*
 * Stand-in for androidx.camera.core.ImageCapture of the camera device library (androidx.camera,
 * not served outside a device). No sensor exists here: a capture draws a plain picture of its own
 * (a sky and ground gradient with a sun, warm for the front lens, cool for the back one, washed
 * light when the flash is on) and compresses it as JPEG to the requested output.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor(private val cameraSelector: CameraSelector?) : UseCase() {
  private var flashMode = FLASH_MODE_OFF

  class Builder {
    private var cameraSelector: CameraSelector? = null

    fun setCameraSelector(cameraSelector: CameraSelector): Builder = apply { this.cameraSelector = cameraSelector }

    fun build(): ImageCapture = ImageCapture(cameraSelector)
  }

  class OutputFileOptions private constructor(internal val outputStream: OutputStream) {
    class Builder(private val outputStream: OutputStream) {
      fun build(): OutputFileOptions = OutputFileOptions(outputStream)
    }
  }

  class OutputFileResults internal constructor()

  interface OnImageSavedCallback {
    fun onImageSaved(outputFileResults: OutputFileResults)
    fun onError(exception: ImageCaptureException)
  }

  /**
   * Any value is stored here, where CameraX throws IllegalArgumentException for a flash mode it
   * does not know.
   */
  fun setFlashMode(flashMode: Int) {
    this.flashMode = flashMode
  }

  fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
    executor.execute {
      val lens = boundSelector
      if (lens == null) {
        callback.onError(ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null))
        return@execute
      }
      val bitmap = drawPicture(lens.lensFacing == CameraSelector.LENS_FACING_FRONT)
      try {
        outputFileOptions.outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        callback.onImageSaved(OutputFileResults())
      } catch (e: IOException) {
        callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write the image", e))
      } finally {
        bitmap.recycle()
      }
    }
  }

  private fun drawPicture(front: Boolean): Bitmap {
    val width = 1024
    val height = 768
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val horizon = height * 0.62f
    paint.shader = LinearGradient(0f, 0f, 0f, horizon,
      if (front) Color.rgb(250, 150, 90) else Color.rgb(40, 110, 220),
      if (front) Color.rgb(255, 220, 170) else Color.rgb(170, 215, 255), Shader.TileMode.CLAMP)
    canvas.drawRect(0f, 0f, width.toFloat(), horizon, paint)
    paint.shader = LinearGradient(0f, horizon, 0f, height.toFloat(),
      if (front) Color.rgb(150, 80, 60) else Color.rgb(70, 150, 60),
      if (front) Color.rgb(90, 40, 30) else Color.rgb(30, 80, 30), Shader.TileMode.CLAMP)
    canvas.drawRect(0f, horizon, width.toFloat(), height.toFloat(), paint)
    paint.shader = null
    paint.color = Color.rgb(255, 230, 80)
    canvas.drawCircle(width * 0.72f, height * 0.28f, height * 0.11f, paint)
    // FLASH_MODE_AUTO draws here as if the flash were off, whereas CameraX fires the flash in low
    // light.
    if (flashMode == FLASH_MODE_ON) {
      canvas.drawColor(Color.argb(70, 255, 255, 255))
    }
    return bitmap
  }

  companion object {
    const val FLASH_MODE_AUTO = 0
    const val FLASH_MODE_ON = 1
    const val FLASH_MODE_OFF = 2

    const val ERROR_FILE_IO = 1
    const val ERROR_INVALID_CAMERA = 4
  }
}
