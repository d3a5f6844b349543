package editor;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import config.ConfigType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.BaseActivity;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.VideoEditorActivity;

/**
 * Starts the editor with a settings list: the video editor for a video list, the photo editor
 * otherwise.
 */
public class EditorBuilder {
    private final Activity activity;
    private final Intent intent;

    public EditorBuilder(@NonNull Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, EditorActivity.class);
    }

    /**
     * The editor works on this list: its LoadSettings name the source.
     */
    @NonNull
    public EditorBuilder setSettingsList(@NonNull SettingsList settingsList) {
        intent.setClass(activity, settingsList.getSettingsGroup() == ConfigType.VESDK
                ? VideoEditorActivity.class
                : EditorActivity.class);
        intent.putExtra(BaseActivity.EXTRA_SETTINGS_LIST, settingsList);
        return this;
    }

    /**
     * Starts the editor; its ExportResult comes back to the activity's onActivityResult with this
     * request code.
     */
    public void startActivityForResult(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
