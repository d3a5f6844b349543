package ly.img.android.pesdk.backend.model.config

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * The text of a text layer and how it is drawn: alignment, font, size, letter spacing and the
 * colours of the letters and of the box behind them.
 */
open class TextStyleConfig(
    private var text: String,
    private var align: Paint.Align,
    private var fontAsset: FontConfig,
    val size: Float,
    val spacing: Float
) : Parcelable {

  @ColorInt
  var foregroundColor: Int = Color.WHITE

  @ColorInt
  var backgroundColor: Int = Color.TRANSPARENT

  protected constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      Paint.Align.values()[parcel.readInt()],
      parcel.readParcelable<FontConfig>(FontConfig::class.java.classLoader)!!,
      parcel.readFloat(),
      parcel.readFloat()
  ) {
    foregroundColor = parcel.readInt()
    backgroundColor = parcel.readInt()
  }

  fun getText() = text

  fun setText(text: String) {
    this.text = text
  }

  fun getAlign() = align

  fun setAlign(align: Paint.Align) {
    this.align = align
  }

  fun getFontAsset() = fontAsset

  fun setFont(font: FontConfig) {
    fontAsset = font
  }

  fun getTextColor() = foregroundColor

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(text)
    dest.writeInt(align.ordinal)
    dest.writeParcelable(fontAsset, flags)
    dest.writeFloat(size)
    dest.writeFloat(spacing)
    dest.writeInt(foregroundColor)
    dest.writeInt(backgroundColor)
  }

  override fun describeContents() = 0

  companion object {
    /** The config of a text layer that has none yet: no text. */
    @JvmField
    val NO_CONFIG = TextStyleConfig("", Paint.Align.LEFT, FontConfig.SYSTEM_FONT, 0f, 0f)

    @JvmField
    val CREATOR: Parcelable.Creator<TextStyleConfig> = object : Parcelable.Creator<TextStyleConfig> {
      override fun createFromParcel(source: Parcel) = TextStyleConfig(source)
      override fun newArray(size: Int) = arrayOfNulls<TextStyleConfig>(size)
    }
  }
}
