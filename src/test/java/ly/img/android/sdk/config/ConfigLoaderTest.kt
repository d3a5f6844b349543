/*
 * Checks ConfigLoader on JSON parsed into plain maps and lists. The tests cover tool ids and
 * export settings written into a photo settings list, conversion of a whole number to a Double
 * field, rejection of a negative bit rate, and snapping guides that persist across separate loads.
 */
package ly.img.android.sdk.config

import app.export.OutputFormat
import ly.img.android.pesdk.backend.layer.SpriteSnapping
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.PhotoEditorSettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    /**
     * A Double? field, so that a JSON whole number read as an Integer must be converted to fit.
     */
    class NumberHolder {
        var scale: Double? = null
    }

    /**
     * Turns org.json objects and arrays recursively into Kotlin maps and ArrayLists, the shape
     * readFrom takes. Leaf values are passed on as org.json parsed them.
     */
    private fun toValue(value: Any): Any = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toValue(value.get(it)) }
        is JSONArray -> ArrayList((0 until value.length()).map { toValue(value.get(it)) })
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    private fun parse(json: String) = toValue(JSONObject(json)) as Map<String, Any>

    @Test
    fun configurationSetsToolsInOrderAndExportOfAPhotoList() {
        // readFrom only builds the configuration; nothing reaches a settings list until applyOn.
        val configuration = ConfigLoader.readFrom(parse("""
            {
              "tools": ["filter", "trim", "text", "transform"],
              "export": { "filename": "edited", "image": { "format": "image/png" } }
            }
        """))
        val settingsList = PhotoEditorSettingsList()

        configuration.applyOn(settingsList)

        // The !! fails the test on a null entry in the tool list.
        val toolIds = settingsList.getSettings(UiConfigMainMenu::class.java).toolList.map { it!!.key }
        // Trim is a video tool, so the photo list leaves it out.
        assertEquals(listOf("imgly_tool_filter", "imgly_tool_text", "imgly_tool_transform"), toolIds)
        val saveSettings = settingsList.getSettings(SaveSettings::class.java)
        assertEquals(OutputFormat.IMAGE_PNG, saveSettings.outputFormat)
        assertEquals("edited", saveSettings.fileName)
    }

    @Test
    fun numbersAreConvertedToTheFieldTypeWithinTheirRange() {
        // JSON reads a whole number as an Integer; a Double field still gets a Double.
        val holder = ConfigLoader.ObjectReader(NumberHolder::class.java).readObjectMap(parse("""{ "scale": 2 }"""))
        assertEquals(2.0, holder.scale!!, 0.0)

        assertThrows(IllegalArgumentException::class.java) {
            // The negative bit rate is rejected while reading, before any settings list is
            // involved.
            ConfigLoader.readFrom(parse("""{ "export": { "video": { "bitRate": -5 } } }"""))
        }
    }

    @Test
    fun aSnappingGuideLeftUnsetKeepsItsPlace() {
        try {
            ConfigLoader.readFrom(parse("""{ "snapping": { "position": { "snapToTop": 0.1 } } }""")).applyOn(PhotoEditorSettingsList())
            ConfigLoader.readFrom(parse("""{ "snapping": { "position": { "snapToLeft": 0.2 } } }""")).applyOn(PhotoEditorSettingsList())
            // The second load set only the left guide; the top one still holds 0.1 from the first
            // load.
            assertEquals(0.1f, SpriteSnapping.guideTop, 0f)
            assertEquals(0.2f, SpriteSnapping.guideLeft, 0f)
        } finally {
            // The guides live on SpriteSnapping itself rather than on a settings list, so they are
            // reset to NaN to keep other tests from seeing these values.
            SpriteSnapping.guideTop = Float.NaN
            SpriteSnapping.guideLeft = Float.NaN
        }
    }
}
