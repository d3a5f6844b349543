package ly.img.android.pesdk.backend.model.state.manager;

import config.ConfigType;

/**
 * The settings list of the photo editor.
 */
public class PhotoEditorSettingsList extends SettingsList {
    public PhotoEditorSettingsList() {
        super(ConfigType.PESDK);
    }
}
