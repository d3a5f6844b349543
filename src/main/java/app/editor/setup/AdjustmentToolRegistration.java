/*
 * Registers the adjustment tool with UiState in a static block that runs once, when the class is
 * initialized. The panel class goes in first, then its title under the same id string.
 */
package app.editor.setup;

import adjustment.AdjustmentIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import app.state.SettingsState;

/**
 * Registration for the Adjustment tool.
 */
final class AdjustmentToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_adjustment",
                AdjustmentToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_adjustment",
                AdjustmentIds.TITLE));
    }

    /**
     * Has no body. Calling it initializes the class, which runs the registration block above.
     */
    static void configure(SettingsState settingsState) {
    }
}
