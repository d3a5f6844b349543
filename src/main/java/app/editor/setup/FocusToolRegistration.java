/*
 * Registers the focus panel with UiState, then its title FocusIds.TITLE under the same id, in a
 * static block that runs once when the class is initialized.
 */
package app.editor.setup;

import app.state.SettingsState;
import focus.FocusIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Focus tool panel.
 */
final class FocusToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_focus",
                FocusToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_focus",
                FocusIds.TITLE));
    }

    /**
     * Has no body. A call makes sure the block above has run.
     */
    static void configure(SettingsState settingsState) {
    }
}
