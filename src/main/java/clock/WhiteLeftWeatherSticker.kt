/*
 * Imaging SDK weather sticker using white, StickerStyles.whiteLeftStyle, Int.MAX_VALUE as the
 * fourth argument and left icon alignment.
 */
package clock

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker

class WhiteLeftWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, StickerStyles.whiteLeftStyle, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Left)
