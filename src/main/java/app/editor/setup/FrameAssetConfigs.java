/*
 * Registers the frame tool's content in two steps: the FrameConfigs go into AssetConfig, then
 * FrameItems with the same keys go into UiConfigFrame, so each list entry can find its config by
 * the shared id.
 */
package app.editor.setup;

import app.state.SettingsState;
import ly.img.android.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FrameConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import patterns.Pattern;

import java.util.Arrays;

/**
 * Registers the frames and the frame list that the frame tool offers; each item's key is the id
 * of its FrameConfig.
 */
class FrameAssetConfigs {
    /**
     * Called from EditorSetup.configure; both settings come from the same state.
     */
    static void applyFrames(SettingsState settingsState) {
        // Adds the empty frame and two image frames, passing each FrameConfig a third float
        // argument (0.05 for red, 0.1 for teal).
        settingsState.getSettings(AssetConfig.class).addConfigs(
                FrameConfig.NONE,
                new FrameConfig("imgly_frame_red", new Pattern(ImageSource.create(R.drawable.imgly_frame_red)), 0.05f),
                new FrameConfig("imgly_frame_teal", new Pattern(ImageSource.create(R.drawable.imgly_frame_teal)), 0.1f));
        // The red and teal keys repeat the ids of their FrameConfigs above and reuse the same
        // drawables; the none entry gets a null image.
        settingsState.getSettings(UiConfigFrame.class).setFrameList(Arrays.asList(
                new FrameItem("imgly_frame_none", R.string.imgly_frame_name_none, null),
                new FrameItem("imgly_frame_red", R.string.imgly_frame_name_red, ImageSource.create(R.drawable.imgly_frame_red)),
                new FrameItem("imgly_frame_teal", R.string.imgly_frame_name_teal, ImageSource.create(R.drawable.imgly_frame_teal))));
    }
}
