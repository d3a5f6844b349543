/*
 * Robolectric test with native graphics that runs the editor setup on a fresh settings list and
 * checks what it registered. Each text design is bound to a state handler, then lays out and draws
 * a sample sentence under six seeds. Each run must produce blocks, a positive height and at least
 * one non-transparent pixel. The test also checks that the mode assets cover every AssetMode
 * exactly once with matching ids, and that the theme is the default one.
 */
package app.editor.setup

import android.graphics.Bitmap
import android.graphics.Canvas
import app.AppContext
import app.export.AssetMode
import app.obvilix.TextLayoutConfig
import ly.img.android.pesdk.backend.model.config.ModeAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import theme.DefaultTheme

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AssetConfigsTest {

    @Test
    fun theSetupRegistersTheDesignsWithTheirFontsTheBlendModesAndTheTheme() {
        val settingsList = PhotoEditorSettingsList()
        EditorSetup.configure(settingsList)
        // The handler is built from the configured list, so its state models hold what EditorSetup
        // registered.
        val handler = StateHandler(AppContext.getContext(), settingsList)
        val assets = handler.getStateModel(AssetConfig::class.java)

        val designs = assets.getConfigList(TextLayoutConfig::class.java).toList()
        // The eighteen, and the eight more layouts that the text design panel offers.
        assertEquals(26, designs.map { it.getId() }.toSet().size)
        // Each design finds its fonts (lines, banderoles, masks) among the registered ones, lays
        // out and draws something, whatever its seeded choices.
        for (design in designs) {
            design.bindStateHandler(handler)
            for (seed in 1L..6L) {
                // Each seed is passed to the design's listeners before layout, so six seeded
                // variants are exercised for every design.
                design.notifyListeners(seed)
                val result = design.layoutText("Happy birthday to you and all your friends", 1f)
                assertTrue(design.getId(), result.blocks.isNotEmpty() && result.height > 0f)
                // Layout runs at width 1 and the canvas is scaled by 100 onto a 100-pixel-wide
                // bitmap. A height of 0.5 gives 50 + 1 = 51 rows, and the +1 keeps the bitmap at
                // least one row tall.
                val bitmap = Bitmap.createBitmap(100, (result.height * 100).toInt() + 1, Bitmap.Config.ARGB_8888)
                Canvas(bitmap).apply { scale(100f, 100f) }.also { result.draw(it) }
                // ushr 24 isolates the alpha byte, so any pixel with non-zero alpha shows that
                // something was drawn.
                assertTrue(design.getId(), bitmap.getPixels().any { it ushr 24 != 0 })
            }
        }

        val modes = assets.getConfigList(ModeAsset::class.java).toList()
        // Equal sets together with equal sizes mean each mode appears exactly once.
        assertEquals(AssetMode.values().toSet(), modes.map { it.mode }.toSet())
        assertEquals(AssetMode.values().size, modes.size)
        modes.forEach { assertEquals(it.mode.id, it.getId()) }
        assertEquals(DefaultTheme.DEFAULT, handler.getStateModel(UiConfigTheme::class.java).theme)
    }

    /**
     * Reads the whole bitmap row by row, using the width as the stride.
     */
    private fun Bitmap.getPixels() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
}
