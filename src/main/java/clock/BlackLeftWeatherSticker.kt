/*
 * Imaging SDK weather sticker using black, StickerStyles.blackLeftStyle, a transparent color
 * argument and left icon alignment.
 */
package clock

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class BlackLeftWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.BLACK, StickerStyles.blackLeftStyle, Color.TRANSPARENT, SmartWeatherSticker.IconAlignment.Left)
