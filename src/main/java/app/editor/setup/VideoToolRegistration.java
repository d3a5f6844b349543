package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import panel.TitleEntry;
import videotrim.VideoTrimIds;

/**
 * Registration for the video trim tool and the video library.
 */
final class VideoToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_trim",
                VideoTrimToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_trim",
                VideoTrimIds.TITLE));

        UiState.addPanel(new PanelData(
                "imgly_tool_video_library",
                VideoLibraryToolPanel.class));
    }

    /**
     * Empty; calling it initializes the class, so both video tools are registered once.
     */
    static void configure(SettingsState settingsState) {
    }
}
