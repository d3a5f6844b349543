package app.editor.setup;

import app.export.AssetMode;
import app.state.SettingsState;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * Registers the overlays that UiConfigOverlay offers; each id matches the key of its item.
 */
class OverlayAssetConfigs {
    static void applyOverlays(SettingsState settingsState) {
        settingsState.getSettings(AssetConfig.class).addConfigs(
                OverlayAsset.NONE,
                new OverlayAsset("imgly_overlay_sun", R.drawable.imgly_overlay_sun, AssetMode.SCREEN, 0.8f),
                new OverlayAsset("imgly_overlay_band", R.drawable.imgly_overlay_band, AssetMode.MULTIPLY, 0.6f));
    }
}
