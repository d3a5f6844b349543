/*
 * Imaging SDK weather sticker using black, StickerStyles.blackTopStyle, a transparent color
 * argument and top icon alignment.
 */
package clock

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class BlackTopWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.BLACK, StickerStyles.blackTopStyle, Color.TRANSPARENT, SmartWeatherSticker.IconAlignment.Top)
