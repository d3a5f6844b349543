package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import panel.PanelEntry;
import panel.TitleEntry;
import composition.ToolStringRes;

/**
 * Registration for the Video Composition tool and its trim sub-panel.
 */
final class VideoCompositionToolRegistration {
    static {
        UiState.y(new PanelEntry(
                "imgly_tool_composition",
                VideoCompositionToolPanel.class));
        UiState.z(new TitleEntry(
                "imgly_tool_composition",
                ToolStringRes.TITLE));

        UiState.y(new PanelEntry(
                "imgly_tool_composition_trim",
                VideoCompositionTrimToolPanel.class));
        // The trim sub-panel reuses the composition tool title.
        UiState.z(new TitleEntry(
                "imgly_tool_composition_trim",
                ToolStringRes.TITLE));
    }

    /**
     * Empty; calling it initializes the class and registers both composition panels once.
     */
    static void configure(SettingsState settingsState) {
    }
}
