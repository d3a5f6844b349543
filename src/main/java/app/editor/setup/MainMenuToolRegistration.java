package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.MainMenuToolPanel;

/**
 * Registration for the main menu, the root tool of the editor.
 */
final class MainMenuToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_mainmenu",
                MainMenuToolPanel.class));
    }

    /**
     * Empty; calling it initializes this class, so the main menu is registered once.
     */
    static void configure(SettingsState settingsState) {
    }
}
