package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The choices of the text tool that a new text layer takes: alignment, font, size, spacing and
 * colours, as the option panels last set them.
 */
class UiStateText : ImglyState() {
  var align: Paint.Align = Paint.Align.CENTER

  /** Relative to the image width, as the text layer's size. */
  var size: Float = 0.05f

  var spacing: Float = 0f

  private var foregroundColor: Int = Color.WHITE

  private var backgroundColor: Int = Color.TRANSPARENT

  private var fontId: String? = null

  fun setForegroundColor(color: Int) {
    foregroundColor = color
  }

  fun setBackgroundColor(color: Int) {
    backgroundColor = color
  }

  fun setAlignment(align: Paint.Align) {
    this.align = align
  }

  /** The font picked last, else the first configured font. */
  fun getFontId(): String =
      fontId ?: getStateModel(AssetConfig::class.java).getConfigList(FontConfig::class.java).firstOrNull()?.getId()
      ?: FontConfig.SYSTEM_FONT.getId()

  fun setFontId(fontId: String) {
    this.fontId = fontId
  }
}
