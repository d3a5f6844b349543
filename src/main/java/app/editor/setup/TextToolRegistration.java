/*
 * Registers five text panels with UiState from a static block that runs once when the class is
 * initialized. They are the background and foreground colour sub-panels, the font sub-panel, the
 * options panel, and last the main imgly_tool_text panel. Each addPanel is followed by an addTitle
 * with the identical id string.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import text.TextIds;

/**
 * Registration for the Text tool panel, option panel, font panel, and colour sub-panels.
 */
final class TextToolRegistration {
    static {
        // Background colour sub-panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_background_color",
                ColorOptionTextBackgroundToolPanel.class));
        // The background and foreground colour sub-panels both take TextIds.COLOR_TITLE, while
        // their ids and panel classes stay distinct.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_background_color",
                TextIds.COLOR_TITLE));

        // Foreground colour sub-panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_foreground_color",
                ColorOptionTextForegroundToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_foreground_color",
                TextIds.COLOR_TITLE));

        // Font selection sub-panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_font",
                TextFontOptionToolPanel.class));
        // The font sub-panel has its own title, TextIds.FONT_TITLE.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_font",
                TextIds.FONT_TITLE));

        // Main text options panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_options",
                TextOptionToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_options",
                TextIds.OPTIONS_TITLE));

        // Text tool panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text",
                TextToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text",
                TextIds.TITLE));
    }

    /**
     * Has no body. Calling it initializes the class, so all five registrations above have run once
     * it returns.
     */
    static void configure(SettingsState settingsState) {
    }
}
