/*
 * On each call, sets the theme of the given state's UiConfigTheme settings to
 * DefaultTheme.DEFAULT.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import theme.DefaultTheme;

final class ThemeConfigs {
    static void applyTheme(SettingsState settingsState) {
        settingsState.getSettings(UiConfigTheme.class)
                .setTheme(DefaultTheme.DEFAULT);
    }
}
