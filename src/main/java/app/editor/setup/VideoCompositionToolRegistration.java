/*
 * Registers the video composition panel and its trim sub-panel with UiState from a static block
 * that runs once when the class is initialized. Each panel is added before a title entry that
 * carries the same id string.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import composition.ToolStringRes;

/**
 * Registration for the Video Composition tool and its trim sub-panel.
 */
final class VideoCompositionToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_composition",
                VideoCompositionToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_composition",
                ToolStringRes.TITLE));

        UiState.addPanel(new PanelData(
                "imgly_tool_composition_trim",
                VideoCompositionTrimToolPanel.class));
        // The trim sub-panel uses ToolStringRes.TITLE, the same title as the composition panel.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_composition_trim",
                ToolStringRes.TITLE));
    }

    /**
     * Has no body. A call initializes the class.
     */
    static void configure(SettingsState settingsState) {
    }
}
