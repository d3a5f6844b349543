package ly.img.android.pesdk.backend.model.state.manager;

import config.ConfigType;

/**
 * The settings list of the video editor.
 */
public class VideoEditorSettingsList extends SettingsList {
    public VideoEditorSettingsList() {
        super(ConfigType.VESDK);
    }
}
