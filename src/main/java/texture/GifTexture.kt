package texture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Movie
import android.graphics.PorterDuff
import ly.img.android.opengl.textures.GlImageTexture
import java.io.InputStream

/**
 * A texture showing an animated GIF: [load] decodes it, [setFrameTime] draws the frame of a time
 * and hands it to the texture.
 */
class GifTexture : GlImageTexture() {
  private var movie: Movie? = null
  private var frame: Bitmap? = null
  private var frameShown = false

  /** Decodes the GIF of [stream] (which is closed); the texture takes the size of its frames. */
  fun load(stream: InputStream) {
    val decoded = stream.use { Movie.decodeStream(it) } ?: throw IllegalArgumentException("Not a GIF")
    movie = decoded
    frameShown = false
    frame = Bitmap.createBitmap(decoded.width().coerceAtLeast(1), decoded.height().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    textureWidth = decoded.width()
    textureHeight = decoded.height()
  }

  /**
   * Shows the frame at [timeInMs], looping over the GIF's duration. While not [playing] the
   * frame already shown stays.
   */
  fun setFrameTime(timeInMs: Long, playing: Boolean) {
    val movie = movie ?: return
    val frame = frame ?: return
    if (!playing && frameShown) return
    val duration = movie.duration()
    movie.setTime(if (duration > 0) (timeInMs % duration).toInt() else 0)
    val canvas = Canvas(frame)
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    movie.draw(canvas, 0f, 0f)
    setBitmap(frame)
    frameShown = true
  }
}
