/*
 * Robolectric tests, drawn with native graphics, for the text designs. Each test gives a design
 * its own StateHandler with three fonts registered, passes a number through notifyListeners before
 * laying out (the tests treat it as a seed), and then checks what layoutText returns. The checks
 * cover how words are split and merged into lines, that a repeated seed gives the same layout,
 * that the drawn pixels fall inside the block frames, and that the masked design cuts its letters
 * out of one square block.
 */
package app.obvilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import app.AppContext
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import textlayout.TextLayoutResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignTest {

    /**
     * Gives each design a fresh StateHandler whose AssetConfig holds the three FontConfig entries
     * (id, family, style), binds the design to it, and returns the same design so a test can call
     * it directly.
     */
    private fun <T : TextLayoutConfig> bound(design: T): T {
        val handler = StateHandler(AppContext.getContext())
        handler.getStateModel(AssetConfig::class.java).addConfigs(
            FontConfig("imgly_font_campton_bold", "sans-serif", Typeface.BOLD),
            FontConfig("imgly_font_sue_ellen_francisco", "serif"),
            FontConfig("imgly_font_galano_grotesque_bold", "sans-serif", Typeface.BOLD)
        )
        design.bindStateHandler(handler)
        return design
    }

    /**
     * Turns a result into plain data: the lines as word lists, and each block as its class's
     * simple name with its height. Pair and List compare by content, so two layouts can be checked
     * with assertEquals or put in a set.
     */
    private fun describe(result: TextLayoutResult) =
        result.lines.map { it.toList() } to result.blocks.map { it.javaClass.simpleName to it.size.height }

    @Test
    fun wordsAreSplitIntoBalancedLinesAndShortLinesMerge() {
        val design = bound(ObviLixBlocks())
        // The expected words are upper case because the lines that come back are compared against
        // upper-cased input. Splitting on single spaces gives the nine words.
        val words = "one two three four five six seven eight nine".uppercase().split(" ")
        for (seed in 1L..20L) {
            design.notifyListeners(seed)
            // The input mixes a double space, a newline and a tab, yet flatten must return exactly
            // the nine words, so any of these separates words.
            val lines = design.layoutText("one two  three\nfour five six seven\teight nine", 1f).lines
            // ceil(sqrt(9)) = 3 lines, plus at most one more at random; every word once, in order.
            assertTrue(lines.size in 3..4)
            assertEquals(words, lines.flatten())
        }
        // Two-letter words make lines of 2 characters, which merge into a neighbour until none is left.
        for (seed in 1L..4L) {
            design.notifyListeners(seed)
            // Three words of two letters each must end as a single line holding all three, for
            // every seed from 1 to 4.
            assertEquals(listOf(listOf("AB", "CD", "EF")), design.layoutText("ab cd ef", 1f).lines.map { it.toList() })
        }
    }

    @Test
    fun theSameSeedGivesTheSameLayoutAndSeedsDiffer() {
        val design = bound(ObviLixBlocks())
        val text = "we go to the sea every summer with all our friends"
        // The layout for seed s is stored at index s - 1, so layouts[4] belongs to seed 5.
        val layouts = (1L..12L).map { seed ->
            design.notifyListeners(seed)
            describe(design.layoutText(text, 1f))
        }
        // Seed 5 is set again after eleven other layouts on the same design. Its layout must still
        // match the first run, so nothing left over from earlier calls may change the result.
        design.notifyListeners(5L)
        assertEquals(layouts[4], describe(design.layoutText(text, 1f)))
        // At least two of the twelve seeds must give different layouts.
        assertNotEquals(1, layouts.toSet().size)
    }

    @Test
    fun aDesignDrawsItsLinesInsideTheFramesOfTheLayout() {
        val design = bound(ObviLixBlocksLight())
        design.notifyListeners(3L)
        val result = design.layoutText("hello sunny world out there", 1f)
        // Layout coordinates are multiplied by 400. The bitmap is 400 pixels wide and
        // result.height * 400 pixels tall, plus 8 pixels of slack at the bottom.
        val scale = 400f
        val bitmap = Bitmap.createBitmap(scale.toInt(), (result.height * scale).toInt() + 8, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { scale(scale, scale) }.also { result.draw(it) }

        // Every drawn pixel lies in the frame of a block, and every block drew something.
        val frames = result.blockFrames.map { android.graphics.RectF(it.left * scale - 1, it.top * scale - 1, it.right * scale + 1, it.bottom * scale + 1) }
        val hits = IntArray(frames.size)
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            // Pixels with alpha below 128 are skipped, so faint antialiasing does not have to fall
            // inside a frame.
            if (Color.alpha(bitmap.getPixel(x, y)) < 128) continue
            // The pixel centre is tested against the frames in order. A pixel that lies in two
            // overlapping frames is counted for the first of them.
            val index = frames.indexOfFirst { it.contains(x + 0.5f, y + 0.5f) }
            assertTrue("pixel $x,$y outside every line", index >= 0)
            hits[index]++
        }
        assertTrue(hits.joinToString(), hits.all { it > 0 })
        assertEquals("DecorationLine", result.blocks.first().javaClass.simpleName)
        // There are two more blocks than lines, with the decoration line first. For example, three
        // lines give five blocks.
        assertEquals(result.lines.size + 2, result.blocks.size)
    }

    @Test
    fun aMaskedDesignCutsTheTextOutOfItsSquareImage() {
        // No seed is set for the masked design before it lays out.
        val design = bound(MaskedObviLix())
        val result = design.layoutText("Big\nSale now", 1f)
        // All lines are merged into one block, the line breaks kept in its single word.
        assertEquals("big sale now", result.lines.single().single().replace('\n', ' '))
        // The single block must be square, to within 0.0001 layout units.
        val block = result.blocks.single()
        assertEquals(block.size.width, block.size.height, 0.0001f)

        // With a 200 by 200 bitmap and the canvas scaled by 200, one layout unit spans the whole
        // bitmap.
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { scale(200f, 200f) }.also { result.draw(it) }
        // The black image fills the block; the letters are holes in it.
        assertEquals(Color.BLACK, bitmap.getPixel(4, 4))
        assertEquals(Color.BLACK, bitmap.getPixel(195, 195))
        // Fully transparent pixels are counted only in the central 140 by 140 pixel region, away
        // from the black border. More than 200 of them shows that letters were cut out.
        var holes = 0
        for (y in 30 until 170) for (x in 30 until 170) if (Color.alpha(bitmap.getPixel(x, y)) == 0) holes++
        assertTrue("holes: $holes", holes > 200)
    }
}
