/*
 * Registers the transform panel with UiState, then its title TransformIds.TITLE under the same id,
 * in a static block that runs once when the class is initialized.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import transform.TransformIds;

/**
 * Registration for the Transform tool panel.
 */
final class TransformToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_transform",
                TransformToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_transform",
                TransformIds.TITLE));
    }

    /**
     * Has no body. A call makes sure the block above has run.
     */
    static void configure(SettingsState settingsState) {
    }
}
