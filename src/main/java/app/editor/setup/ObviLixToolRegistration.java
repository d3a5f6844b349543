/*
 * Registers six text design panels, two legacy and four current, with UiState from one static
 * block that runs once when the class is initialized. Each addPanel is followed by an addTitle
 * with the identical id string, so every id gets both a panel class and a title. The sub-panels go
 * in first, and the root panel imgly_tool_text_design is added last.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyObviLixToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixColorToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixToolPanel;
import ly.img.android.pesdk.ui.model.PanelData;
import panel.TitleEntry;
import obvilix.ObviLixIds;

/**
 * Registration for the Text Design tools (new layout + legacy) and all associated sub-panels.
 */
final class ObviLixToolRegistration {
    static {
        // Legacy layout panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_design_layout_legacy",
                LegacyObviLixOptionToolPanel.class));
        // The legacy layout panel and the new layout, options and colour sub-panels all use
        // ObviLixIds.TITLE.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design_layout_legacy",
                ObviLixIds.TITLE));

        // Legacy text design panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_design_legacy",
                LegacyObviLixToolPanel.class));
        // Unlike the legacy layout panel, the legacy text design panel takes
        // ObviLixIds.LEGACY_TITLE.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design_legacy",
                ObviLixIds.LEGACY_TITLE));

        // New text design sub-panels
        UiState.addPanel(new PanelData(
                "imgly_tool_text_design_layout",
                ObviLixLayoutToolPanel.class));
        // The current layout id is the legacy layout id without the _legacy suffix. It maps to
        // ObviLixLayoutToolPanel instead of LegacyObviLixOptionToolPanel.
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design_layout",
                ObviLixIds.TITLE));

        // The options id maps to ObviLixOptionToolPanel, a different class from the legacy layout
        // panel's LegacyObviLixOptionToolPanel.
        UiState.addPanel(new PanelData(
                "imgly_tool_text_design_options",
                ObviLixOptionToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design_options",
                ObviLixIds.TITLE));

        UiState.addPanel(new PanelData(
                "imgly_tool_text_design_color",
                ObviLixColorToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design_color",
                ObviLixIds.TITLE));

        // Root text design tool panel
        UiState.addPanel(new PanelData(
                "imgly_tool_text_design",
                ObviLixToolPanel.class));
        UiState.addTitle(new TitleEntry(
                "imgly_tool_text_design",
                ObviLixIds.LEGACY_TITLE));
    }

    /**
     * Has no body. Calling it initializes the class, so all six registrations above have run once
     * it returns.
     */
    static void configure(SettingsState settingsState) {
    }
}
