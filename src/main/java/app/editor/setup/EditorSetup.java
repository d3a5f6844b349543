package app.editor.setup;

import java.lang.reflect.Method;

import app.state.SettingsState;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * Runs the setup of this package for an editor: registers every tool panel and title that is in
 * the build (each registration once per process) and gives the settings their default assets
 * and theme.
 */
public final class EditorSetup {
    /**
     * The registrations are looked up by name, so an editor built without a tool's panels still
     * starts with the others, as the main menu leaves out tools whose panel classes are missing.
     */
    private static final String[] REGISTRATIONS = {
            "MainMenuToolRegistration",
            "VideoToolRegistration",
            "VideoCompositionToolRegistration",
            "AudioToolRegistration",
            "TransformToolRegistration",
            "FilterToolRegistration",
            "AdjustmentToolRegistration",
            "FocusToolRegistration",
            "StickerToolRegistration",
            "TextToolRegistration",
            "ObviLixToolRegistration",
            "OverlayToolRegistration",
            "FrameToolRegistration",
            "BrushToolRegistration",
            "SpriteDurationToolRegistration",
    };

    private EditorSetup() {
    }

    /**
     * Call before the editor's StateHandler is created from the settings.
     */
    public static void configure(SettingsState settingsState) {
        for (String name : REGISTRATIONS) {
            try {
                Method configure = Class.forName(EditorSetup.class.getPackage().getName() + "." + name)
                        .getDeclaredMethod("configure", SettingsState.class);
                configure.setAccessible(true);
                configure.invoke(null, settingsState);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                // The tool is not in this build.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // The text designs with their fonts, and the blend modes.
        FilterAssetConfigs.applyAssets(settingsState);
        BlendModeConfigs.applyBlendModes(settingsState);
        OverlayAssetConfigs.applyOverlays(settingsState);
        FrameAssetConfigs.applyFrames(settingsState);
        // A theme that the host has set is kept.
        if (settingsState.getSettings(UiConfigTheme.class).getTheme() == 0) {
            ThemeConfigs.applyTheme(settingsState);
        }
    }
}
