/*
 * Registers the brush panel and its colour sub-panel with UiState from a static block that runs
 * once, when the class is initialized. Each panel is added before a title entry that carries the
 * same id string.
 */
package app.editor.setup;

import app.state.SettingsState;
import brush.BrushIds;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;

/**
 * Registration for the Brush drawing tool panel and color option sub-panel.
 */
final class BrushToolRegistration {
    static {
        UiState.addPanel(new PanelData(
                "imgly_tool_brush",
                BrushToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_brush",
                BrushIds.TITLE));

        // Color selection sub-panel for brush options
        UiState.addPanel(new PanelData(
                "imgly_tool_brush_color",
                ColorOptionBrushToolPanel.class));
        // The colour sub-panel takes BrushIds.COLOR_TITLE rather than the tool's title.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_brush_color",
                BrushIds.COLOR_TITLE));
    }

    /**
     * Has no body. Calling it initializes the class, which runs the block above.
     */
    static void configure(SettingsState settingsState) {
    }
}
