/*
 * Registers two audio panels, the overlay options and the gallery, with UiState from a static
 * block that runs once when the class is initialized. Each panel goes in before a title entry that
 * carries the same id string.
 */
package app.editor.setup;

import app.state.SettingsState;
import audio.AudioOverlayIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Audio tools (audio overlay options and audio gallery).
 */
final class AudioToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_audio_overlay_options",
                AudioOverlayOptionsToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_audio_overlay_options",
                AudioOverlayIds.TITLE));

        UiState.addPanel(new PanelData(
                "imgly_tool_audio_gallery",
                AudioGalleryToolPanel.class));
        // Both audio ids map to the same title, AudioOverlayIds.TITLE.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_audio_gallery",
                AudioOverlayIds.TITLE));
    }

    /**
     * Has no body. A call only forces class initialization, and with it the registrations above.
     */
    static void configure(SettingsState settingsState) {
    }
}
