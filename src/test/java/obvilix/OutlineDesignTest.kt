/*
 * Lays out a phrase with the ObviLixOutline design and checks the block frames: equal side margins
 * of 0.08 and the same margin above the first line and below the last. It then draws the result at
 * 300 px per unit and checks pixels for the frame, the clear margin and the text.
 */
package obvilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import app.AppContext
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OutlineDesignTest {

    @Test
    fun theLinesSitCentredInsideTheDrawnFrame() {
        // The font is registered on the handler's asset config before the design is bound, so the
        // design can find it by id.
        val handler = StateHandler(AppContext.getContext())
        handler.getStateModel(AssetConfig::class.java)
            .addConfigs(FontConfig("imgly_font_galano_grotesque_bold", "sans-serif", Typeface.BOLD))
        val design = ObviLixOutline().apply { bindStateHandler(handler) }
        design.notifyListeners(2L)
        // A width of 1 makes the frames fractions of the width: a 0.08 margin on each side puts
        // the right edge at 1 − 0.08 = 0.92.
        val result = design.layoutText("hold on to the good days", 1f)

        // The margin is the same on both sides: the lines fill the width less the side padding.
        for (frame in result.blockFrames) {
            assertEquals(0.08f, frame.left, 0.0001f)
            assertEquals(0.92f, frame.right, 0.0001f)
        }
        assertEquals(0.08f, result.blockFrames.first().top, 0.0001f)
        assertEquals(result.blockFrames.last().bottom + 0.08f, result.height, 0.0001f)

        val scale = 300f
        // 300 px wide. The height is result.height × 300, truncated to whole pixels.
        val bitmap = Bitmap.createBitmap(scale.toInt(), (result.height * scale).toInt(), Bitmap.Config.ARGB_8888)
        // Scaling the canvas by 300 maps one layout unit to 300 px.
        Canvas(bitmap).apply { scale(scale, scale) }.also { result.draw(it) }
        val middle = bitmap.height / 2
        // The frame is drawn along the edges; the margin inside it stays clear; the text is drawn.
        assertEquals(Color.WHITE, bitmap.getPixel(1, middle))
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.width - 2, middle))
        // The margin is 0.08 × 300 = 24 px, so x = 12 lies between the frame at the edge and the
        // text.
        assertEquals(0, Color.alpha(bitmap.getPixel(12, middle)))
        assertEquals(0, Color.alpha(bitmap.getPixel(bitmap.width - 12, middle)))
        var text = 0
        // Counts pixels with alpha over 128 inside a 30 px inset, away from the frame, so only
        // text is counted.
        for (y in 30 until bitmap.height - 30) for (x in 30 until bitmap.width - 30) if (Color.alpha(bitmap.getPixel(x, y)) > 128) text++
        assertTrue("text pixels: $text", text > 500)
    }
}
