package clock

import ly.img.android.R

/**
 * The art the smart stickers draw: the leaf behind each text of the double text box, and the
 * weather icons in white and black for the left and top layouts.
 */
object StickerStyles {
  @JvmField
  val leafResource = R.drawable.imgly_sticker_clock_leaf
  @JvmField
  val whiteLeftStyle = R.drawable.imgly_sticker_weather_white_left
  @JvmField
  val blackLeftStyle = R.drawable.imgly_sticker_weather_black_left
  @JvmField
  val whiteTopStyle = R.drawable.imgly_sticker_weather_white_top
  @JvmField
  val blackTopStyle = R.drawable.imgly_sticker_weather_black_top
}
