/*
 * Adds nine blend modes to the ModeAsset list of the state's AssetConfig settings, in the fixed
 * order written, with Normal first.
 */
package app.editor.setup;

import config.ConfigKey;
import app.export.AssetMode;
import app.state.SettingsState;
import ly.img.android.pesdk.backend.model.config.ModeAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * Registers the blend modes offered by the asset config.
 */
class BlendModeConfigs {
    /**
     * Looks up the list once and then appends to it. Nothing here checks what the list already
     * holds, so each further call appends all nine again.
     */
    static void applyBlendModes(SettingsState settingsState) {
        ConfigKey blendModes = settingsState.getSettings(AssetConfig.class)
                .getConfigList(ModeAsset.class);
        // Each entry takes its id from the AssetMode it wraps. For example, NORMAL gives
        // ModeAsset(NORMAL.getId(), NORMAL), so an entry's id and mode always come from one
        // constant.
        blendModes.add(new ModeAsset(AssetMode.NORMAL.getId(), AssetMode.NORMAL));
        blendModes.add(new ModeAsset(AssetMode.SCREEN.getId(), AssetMode.SCREEN));
        blendModes.add(new ModeAsset(AssetMode.DARKEN.getId(), AssetMode.DARKEN));
        blendModes.add(new ModeAsset(AssetMode.LIGHTEN.getId(), AssetMode.LIGHTEN));
        blendModes.add(new ModeAsset(AssetMode.OVERLAY.getId(), AssetMode.OVERLAY));
        blendModes.add(new ModeAsset(AssetMode.MULTIPLY.getId(), AssetMode.MULTIPLY));
        blendModes.add(new ModeAsset(AssetMode.COLOR_BURN.getId(), AssetMode.COLOR_BURN));
        blendModes.add(new ModeAsset(AssetMode.HARD_LIGHT.getId(), AssetMode.HARD_LIGHT));
        blendModes.add(new ModeAsset(AssetMode.SOFT_LIGHT.getId(), AssetMode.SOFT_LIGHT));
    }
}
