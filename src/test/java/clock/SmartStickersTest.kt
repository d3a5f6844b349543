/*
 * Robolectric tests, with native graphics, that render each canvas sticker into a bitmap of the
 * sticker's own size and inspect its pixels. render draws a sticker once. boundsOf finds the box
 * of matching pixels, near matches colours with a tolerance, and assertNear compares integers
 * within a delta. The tests check the clock face's centre, outline and transparent areas; the date
 * sticker's box colour, padding and text; the weekday sticker's outline extent; and the double
 * text box's leaves and centred texts.
 */
package clock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import sticker.CanvasSticker
import textlayout.measureTextBounds

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmartStickersTest {
  private val context = RuntimeEnvironment.getApplication()

  private fun render(sticker: CanvasSticker): Bitmap =
    Bitmap.createBitmap(sticker.size.width, sticker.size.height, Bitmap.Config.ARGB_8888).also {
      sticker.draw(Canvas(it))
    }

  /** The bounding box of the pixels that match [test], or an empty Rect. */
  private fun Bitmap.boundsOf(test: (Int) -> Boolean): Rect {
    // The rectangle starts inverted, with left at width, top at height and right and bottom at -1,
    // so the matching pixels pull each side into place. A right side still below 0 is taken to
    // mean no match. Right and bottom are then made exclusive: matches in columns 3 to 7 give left
    // 3 and right 8.
    val r = Rect(width, height, -1, -1)
    for (y in 0 until height) for (x in 0 until width) if (test(getPixel(x, y))) r.union(x, y)
    return if (r.right < 0) Rect() else r.apply { right++; bottom++ }
  }

  private fun assertNear(expected: Int, actual: Int, delta: Int) =
    assertEquals(expected.toFloat(), actual.toFloat(), delta.toFloat())

  /**
   * A colour counts as near when its alpha is above 200 and each of its red, green and blue
   * channels differs from the target by less than 40.
   */
  private fun near(color: Int, target: Int) =
    Color.alpha(color) > 200 && listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(color) - it(target)) < 40 }

  @Test
  fun clockFaceDrawsFaceOutlineAndHandsOnTheCentre() {
    val bitmap = render(BlackClockFaceSticker(context))
    // The clock face is 1024 pixels square, with its centre at 512, 512.
    assertEquals(1024 to 1024, bitmap.width to bitmap.height)
    // The hands meet at the centre (a pixel beside it, whatever the time); the face is transparent;
    // the ring of radius 492 is the outline.
    assertTrue(listOf(511, 512).any { x -> listOf(511, 512).any { y -> bitmap.getPixel(x, y) == Color.BLACK } })
    assertEquals(0, Color.alpha(bitmap.getPixel(512 + 420, 512)))
    assertEquals(Color.BLACK, bitmap.getPixel(512 + 492, 512))
    assertEquals(Color.BLACK, bitmap.getPixel(512, 512 - 492))
    // A point near the corner lies outside the ring of radius 492 and must be transparent.
    assertEquals(0, Color.alpha(bitmap.getPixel(10, 10)))
  }

  @Test
  fun dateTextShowsTodayOnItsBoxWithFillAndOutline() {
    val sticker = NunitoDateSticker(context)
    // The expected text is today's date in the default locale's long format, so it must be built
    // the same day the sticker generates its text.
    val text = DateFormat.getDateInstance(DateFormat.LONG).format(Date())
    assertEquals(text, sticker.generateText())

    val bitmap = render(sticker)
    // The glyph bounds are measured with NunitoBold at size 152. The bitmap must be 38 pixels of
    // padding wider than the glyphs on each side, within 1 pixel: glyphs 600 wide give a bitmap
    // 676 wide.
    val glyphs = sticker.getDrawableFont(CanvasSticker.Font.NunitoBold).measureTextBounds(text, 152f)
    assertNear(glyphs.width() + 2 * 38, bitmap.width, 1)
    assertNear(glyphs.height() + 2 * 38, bitmap.height, 1)
    // Purple box behind everything, white fill and green outline inside the padding.
    assertEquals(0xFF8600EF.toInt(), bitmap.getPixel(bitmap.width / 2, 5))
    // Each side of the inner rectangle reaches 8 pixels into the 38-pixel padding, so the outline
    // may extend slightly beyond the glyphs.
    val inner = Rect(38 - 8, 38 - 8, bitmap.width - 38 + 8, bitmap.height - 38 + 8)
    val white = bitmap.boundsOf { near(it, Color.WHITE) }
    val green = bitmap.boundsOf { near(it, 0xFF27FFB1.toInt()) }
    assertTrue("white $white", !white.isEmpty && inner.contains(white))
    assertTrue("green $green", !green.isEmpty && inner.contains(green))
  }

  @Test
  fun dayTextNamesTheWeekdayAndStartsItsGlyphsAtThePadding() {
    val sticker = TransparentDayTextSticker(context)
    // The expected text is today's full weekday name in the default locale.
    assertEquals(SimpleDateFormat("EEEE", Locale.getDefault()).format(Date()), sticker.generateText())

    // A transparent fill leaves only the white outline, which reaches half its width (8) beyond
    // the glyphs that start 50 from each edge.
    val ink = render(sticker).boundsOf { Color.alpha(it) > 0 }
    assertNear(50 - 8, ink.left, 2)
    assertNear(50 - 8, ink.top, 2)
    assertNear(sticker.size.width - 50 + 8, ink.right, 2)
    assertNear(sticker.size.height - 50 + 8, ink.bottom, 2)
  }

  @Test
  fun doubleTextBoxCentresEachTextOnItsLeaf() {
    // White is looked for as the text colour below, and red must not appear anywhere.
    val bitmap = render(DoubleTextBoxSticker(context, Color.WHITE, Color.RED))
    assertEquals(1024 to 478, bitmap.width to bitmap.height)
    val leaf = 0xFF37474F.toInt()
    // Points 20 pixels from the left and right edges at mid-height (239) are the leaf colour,
    // while the centre column at x 512 is a transparent gap between the two leaves.
    assertEquals(leaf, bitmap.getPixel(20, 239))
    assertEquals(leaf, bitmap.getPixel(1004, 239))
    assertEquals(0, Color.alpha(bitmap.getPixel(512, 239)))
    // The box colour is never drawn: the leaves take the place of the box.
    assertTrue(bitmap.boundsOf { near(it, Color.RED) }.isEmpty)

    val white = { it: Int -> near(it, Color.WHITE) }
    // The two 478-pixel squares are cut from the left edge and from x 546 (1024 - 478). In each
    // one, the box of white pixels must be centred at 239, 239 within 3 pixels.
    val first = Bitmap.createBitmap(bitmap, 0, 0, 478, 478).boundsOf(white)
    val second = Bitmap.createBitmap(bitmap, 546, 0, 478, 478).boundsOf(white)
    for (text in listOf(first, second)) {
      assertEquals(239f, text.exactCenterX(), 3f)
      assertEquals(239f, text.exactCenterY(), 3f)
    }
  }
}
