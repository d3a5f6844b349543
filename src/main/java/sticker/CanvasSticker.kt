package sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import app.AppContext
import geometry.ImageSize
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.io.File

/**
 * A sticker that draws itself on a Canvas: subclasses give their size and draw into a canvas of
 * that size.
 */
abstract class CanvasSticker(val context: Context?) {

  /**
   * The fonts a sticker can draw with; each is a font file in res/raw.
   */
  enum class Font(val resourceId: Int) {
    OpenSans(R.raw.open_sans),
    NunitoBold(R.raw.nunito_bold)
  }

  /**
   * The editor's state, for stickers that show its data (the weather).
   */
  lateinit var stateHandler: StateHandler

  /**
   * Calculated once, on first access.
   */
  val size: ImageSize by lazy { calculateSize() }

  abstract fun calculateSize(): ImageSize

  abstract fun draw(canvas: Canvas)

  fun getDrawableFont(font: Font): DrawableFont = DrawableFont(loadTypeface(font))

  private fun loadTypeface(font: Font): Typeface = synchronized(typefaces) {
    typefaces.getOrPut(font) {
      // Typeface loads from assets or files, not from resources, so the raw resource is copied to
      // the cache once.
      val appContext = context ?: AppContext.get()
      val file = File(appContext.cacheDir, "sticker_font_${font.name}.ttf")
      if (!file.exists()) {
        appContext.resources.openRawResource(font.resourceId).use { input ->
          file.outputStream().use { input.copyTo(it) }
        }
      }
      Typeface.createFromFile(file)
    }
  }

  private companion object {
    val typefaces = HashMap<Font, Typeface>()
  }
}
