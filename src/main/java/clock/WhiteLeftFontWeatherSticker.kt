/*
 * Imaging SDK weather sticker using white, StickerStyles.whiteLeftStyle, a transparent color
 * argument and left icon alignment.
 */
package clock

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteLeftFontWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, StickerStyles.whiteLeftStyle, Color.TRANSPARENT, SmartWeatherSticker.IconAlignment.Left)
