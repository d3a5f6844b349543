/*
 * Registers the filter panel with UiState, then its title FilterIds.TITLE under the same id, in a
 * static block that runs once when the class is initialized.
 */
package app.editor.setup;

import app.state.SettingsState;
import filter.FilterIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Filter tool panel.
 */
final class FilterToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_filter",
                FilterToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_filter",
                FilterIds.TITLE));
    }

    /**
     * Has no body. A call makes sure the block above has run.
     */
    static void configure(SettingsState settingsState) {
    }
}
