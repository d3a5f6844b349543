package texture

import ly.img.android.opengl.textures.GlImageTexture
import pl.droidsonroids.gif.GifDrawable
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * A texture showing an animated GIF: [load] decodes it, [setFrameTime] hands the frame of a time
 * to the texture.
 */
class GifTexture : GlImageTexture() {
  private var gif: GifDrawable? = null
  private var frameShown = false

  /** Decodes the GIF of [stream] (which is closed); the texture takes the size of its frames. */
  fun load(stream: InputStream) {
    val decoded = BufferedInputStream(stream).use { GifDrawable(it.readBytes()) }
    gif = decoded
    frameShown = false
    textureWidth = decoded.intrinsicWidth
    textureHeight = decoded.intrinsicHeight
  }

  /**
   * Shows the frame at [timeInMs], looping over the GIF's duration. While not [playing] the
   * frame already shown stays.
   */
  fun setFrameTime(timeInMs: Long, playing: Boolean) {
    val gif = gif ?: return
    if (!playing && frameShown) return
    val duration = gif.duration
    setBitmap(gif.seekToPositionAndGet(if (duration > 0) (timeInMs % duration).toInt() else 0))
    frameShown = true
  }
}
