/*
 * Registers the overlay panel with UiState, then its title OverlayIds.TITLE under the same id, in
 * a static block that runs once when the class is initialized.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.OverlayToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import overlay.OverlayIds;

/**
 * Registration for the Overlay tool panel.
 */
final class OverlayToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_overlay",
                OverlayToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_overlay",
                OverlayIds.TITLE));
    }

    /**
     * Has no body. A call makes sure the block above has run.
     */
    static void configure(SettingsState settingsState) {
    }
}
