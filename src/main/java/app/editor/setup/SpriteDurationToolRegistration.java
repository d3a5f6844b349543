/*
 * Registers the sprite duration panel, whose class comes from the pesdk_mobile_ui_sprite_duration
 * package, with UiState. Its title follows under the same id, in a static block that runs once
 * when the class is initialized.
 */
package app.editor.setup;

import app.state.SettingsState;
import sprite.SpriteDurationIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Sprite Duration tool panel.
 */
final class SpriteDurationToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_sprite_duration",
                SpriteDurationToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_sprite_duration",
                SpriteDurationIds.TITLE));
    }

    /**
     * Has no body. A call runs the block above through class initialization.
     */
    static void configure(SettingsState settingsState) {
    }
}
