/*
 * Checks that the top weather sticker reads its temperature unit from the provider class set on
 * the state handler, and draws its icon above its text. The test registers the provider's class
 * with the smart sticker config and hands the same handler to the sticker. It then compares the
 * sticker's text and size, draws it into a bitmap of that size and samples pixels in the icon
 * area, the text rows and a bottom corner.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import clock.WhiteTopWeatherSticker
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.smart.WeatherProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeatherStickerTest {

  /** The host's weather data: the temperature in Celsius, no condition yet. */
  class CelsiusProvider : WeatherProvider() {
    /**
     * Returning no condition leaves the provider without weather data, so the expected text shows
     * dashes where the number would be, with the unit this provider selects.
     */
    override val condition: EmptyMarker? = null
    override val unit = TemperatureUnit.Celsius
    override fun load() = Unit
    override fun refresh() = Unit
  }

  @Test
  fun topWeatherStickerDrawsTheIconAboveTheTemperatureOfTheHostsProvider() {
    val context = RuntimeEnvironment.getApplication()
    val stateHandler = StateHandler(context, PhotoEditorSettingsList())
    // The config receives the provider's class, not an instance.
    stateHandler.getStateModel(SmartStickerConfig::class.java).setWeatherProvider(CelsiusProvider::class.java)
    val sticker = WhiteTopWeatherSticker(context)
    sticker.stateHandler = stateHandler

    assertEquals("––°C", sticker.generateText())
    val bitmap = Bitmap.createBitmap(sticker.size.width, sticker.size.height, Bitmap.Config.ARGB_8888)
    assertEquals(1024 to 1047, bitmap.width to bitmap.height)
    sticker.draw(Canvas(bitmap))

    // The icon fills the top 1024 x 720; the white text sits centred below it, its bottom on the
    // sticker's bottom edge.
    val icon = sticker.imageSource.bitmap!!
    assertEquals(icon.getPixel(512, 360), bitmap.getPixel(512, 360))
    val text = sticker.textBounds
    // Top edge of the text when its bottom sits on the sticker's 1047-pixel bottom: 1047 minus the
    // height of the text bounds.
    val top = (1047 - text.bottom + text.top).toInt()
    var white = 0
    // Rows start at 721 or lower, below the 720-pixel icon, so white pixels in the icon are not
    // counted as text.
    for (y in maxOf(top, 721) until 1047) for (x in 0 until 1024) if (bitmap.getPixel(x, y) == Color.WHITE) white++
    assertTrue("white text pixels: $white", white > 1000)
    // A pixel near the bottom-left corner, left of the centred text, stays fully transparent.
    assertEquals(0, Color.alpha(bitmap.getPixel(5, 1040)))
  }
}
