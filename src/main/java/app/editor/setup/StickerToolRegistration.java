/*
 * Registers four sticker panels with UiState from a static block that runs once when the class is
 * initialized: selection, options, and the ink and tint colour sub-panels. Each panel comes before
 * a title entry that carries the same id string, so each of the four ids gets one panel class and
 * one title.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import sticker.StickerIds;

/**
 * Registration for the Sticker tool panel, option sub-panel, and colour sub-panels.
 */
final class StickerToolRegistration {
    static {
        // Sticker selection panel
        UiState.addPanel(new PanelData(
                "imgly_tool_sticker_selection",
                StickerToolPanel.class));
        // Selection uses SELECTION_TITLE and options uses OPTIONS_TITLE, so each has its own
        // title.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_sticker_selection",
                StickerIds.SELECTION_TITLE));

        // Sticker options panel
        UiState.addPanel(new PanelData(
                "imgly_tool_sticker_options",
                StickerOptionToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_sticker_options",
                StickerIds.OPTIONS_TITLE));

        // Ink colour sub-panel
        UiState.addPanel(new PanelData(
                "imgly_tool_sticker_ink_color",
                ColorOptionStickerInkToolPanel.class));
        // The ink colour sub-panel is keyed by imgly_tool_sticker_ink_color. Its tint counterpart
        // below has its own id and panel class.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_sticker_ink_color",
                StickerIds.INK_COLOR_TITLE));

        // Tint colour sub-panel
        UiState.addPanel(new PanelData(
                "imgly_tool_sticker_tint_color",
                ColorOptionStickerTintToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_sticker_tint_color",
                StickerIds.INK_COLOR_TITLE));
    }

    /**
     * Has no body. Calling it initializes the class and so runs the block above.
     */
    static void configure(SettingsState settingsState) {
    }
}
