/*
 * Imaging SDK weather sticker using white, StickerStyles.whiteTopStyle, a transparent color
 * argument and top icon alignment.
 */
package clock

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteTopWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, StickerStyles.whiteTopStyle, Color.TRANSPARENT, SmartWeatherSticker.IconAlignment.Top)
