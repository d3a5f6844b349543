/*
 * Robolectric tests that render two sticker types into bitmaps and sample their pixels.
 * ImageSticker takes its height from its width and ratio and draws its image centred in that size.
 * ClockSticker gives a square image the height of the text line, paints it in the text colour, and
 * places it before or after text that runs across the rest of the width. Each ClockSticker is
 * relaid out before its sizes are read or it is drawn.
 */
package sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.ceil
import ly.img.android.pesdk.backend.model.config.FontConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import textattributes.TextAttributes
import typography.WordList

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextBlockStickersTest {

  @Test
  fun imageStickerFitsItsTintedImageInTheMiddleOfItsSize() {
    // 200 wide at 2:1; the square image fits 100 x 100 in the middle.
    val sticker = ImageSticker(200f, 2f, ImageSticker.decorativeImage1)
    // Height is width over ratio: 200 / 2 = 100.
    assertEquals(100f, sticker.size.height, 0f)
    val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
    sticker.drawText(Canvas(bitmap))
    assertEquals(Color.WHITE, bitmap.getPixel(100, 50))
    // The 100-wide image spans x 50 to 150 of the 200, so x 40 and x 160 fall outside it and stay
    // transparent.
    assertEquals(0, Color.alpha(bitmap.getPixel(40, 50)))
    assertEquals(0, Color.alpha(bitmap.getPixel(160, 50)))
  }

  @Test
  fun clockStickerGivesItsImageTheTextHeightAndDrawsTheTextBesideIt() {
    val attributes = TextAttributes(FontConfig.SYSTEM_FONT, Paint.Align.LEFT, Color.BLUE)
    val sticker = ClockSticker(WordList(listOf("12:30")), 1000f, attributes, ImageSticker.decorativeImage2)
    sticker.relayout()
    val image = sticker.imageFrameSize
    // The square image is as high as the line, and image and text share the 1000 width.
    assertEquals(image.height, image.width, 0.01f)
    assertEquals(sticker.size.height, image.height, 0.5f)

    val bitmap = Bitmap.createBitmap(1000, ceil(sticker.size.height).toInt(), Bitmap.Config.ARGB_8888)
    sticker.drawText(Canvas(bitmap))
    // The image's centre takes the attributes' colour, so the image is tinted like the text.
    assertEquals(Color.BLUE, bitmap.getPixel((image.width / 2).toInt(), (image.height / 2).toInt()))
    // Columns from two pixels past the image to the right edge that hold any ink, in any row.
    val textInk = (image.width.toInt() + 2 until 1000).filter { x ->
      (0 until bitmap.height).any { Color.alpha(bitmap.getPixel(x, it)) > 0 }
    }
    // Ink beyond x 900 shows the text runs on to near the end of the 1000 width.
    assertTrue(textInk.isNotEmpty() && textInk.last() > 900)

    // Placed on the right, the image ends the line.
    val right = ClockSticker(WordList(listOf("12:30")), 1000f, attributes, ImageSticker.decorativeImage2, null, ClockSticker.ImagePosition.right)
    right.relayout()
    val rightBitmap = Bitmap.createBitmap(1000, ceil(right.size.height).toInt(), Bitmap.Config.ARGB_8888)
    right.drawText(Canvas(rightBitmap))
    // The first sticker's image size is reused here: the image centre sits at 1000 minus half its
    // width.
    assertEquals(Color.BLUE, rightBitmap.getPixel((1000 - image.width / 2).toInt(), (image.height / 2).toInt()))
  }
}
