/*
 * Registers the frame option panel and the frame replacement panel with UiState from a static
 * block that runs once when the class is initialized. The base id imgly_tool_frame maps to
 * FrameOptionToolPanel, and FrameToolPanel sits under the replacement id.
 */
package app.editor.setup;

import app.state.SettingsState;
import frame.FrameIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Frame tool and frame-replacement sub-panel.
 */
final class FrameToolRegistration {
    static {
        // Frame option panel
        UiState.addPanel(new PanelData(
                "imgly_tool_frame",
                FrameOptionToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_frame",
                FrameIds.TITLE));

        // Frame replacement panel
        UiState.addPanel(new PanelData(
                "imgly_tool_frame_replacement",
                FrameToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_frame_replacement",
                FrameIds.FRAME_REPLACEMENT_TITLE));
    }

    /**
     * Has no body. Calling it initializes the class, which runs the registrations above.
     */
    static void configure(SettingsState settingsState) {
    }
}
