package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.editor.setup.EditorSetup;
import app.state.StateHandlerProvider;
import config.ConfigType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Base of the editor's activities: builds the StateHandler from the settings list that the
 * starting Intent carries, keeps it across a recreation, and starts activities for results.
 */
public abstract class BaseActivity extends AppCompatActivity implements StateHandlerProvider {
    /** The settings list that the editor works on (EditorBuilder puts it). */
    public static final String EXTRA_SETTINGS_LIST = "ly.img.android.SETTINGS_LIST";
    /** If set, the result is sent as a broadcast with this action instead of setResult. */
    public static final String EXTRA_BROADCAST_ACTION = "ly.img.android.BROADCAST_ACTION";
    /** The permission that receivers of that broadcast need. */
    public static final String EXTRA_BROADCAST_PERMISSION = "ly.img.android.BROADCAST_PERMISSION";

    private StateHandler stateHandler;
    private SettingsList settingsList;
    private final ImgLyActivityLauncher activityLauncher = new ImgLyActivityLauncher(this);

    /**
     * Creates the StateHandler, once: a recreated activity takes the handler it retained, else
     * the list saved in [savedInstanceState] or the Intent's list is read.
     */
    protected void initState(@Nullable Bundle savedInstanceState) {
        if (stateHandler != null) {
            return;
        }
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof StateHandler) {
            stateHandler = (StateHandler) retained;
            settingsList = stateHandler.createSettingsListDump();
            return;
        }
        SettingsList list = null;
        if (savedInstanceState != null) {
            list = savedInstanceState.getParcelable(EXTRA_SETTINGS_LIST);
        }
        if (list == null) {
            list = getIntent().getParcelableExtra(EXTRA_SETTINGS_LIST);
        }
        if (list == null) {
            throw new IllegalStateException("The editor was started without a settings list (" + EXTRA_SETTINGS_LIST + ")");
        }
        settingsList = list;
        EditorSetup.configure(list);
        stateHandler = new StateHandler(this, list);
    }

    @NonNull
    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * @return the settings list that the editor was started with
     */
    public SettingsList getSettingsProvider() {
        return settingsList;
    }

    @NonNull
    public ConfigType getProduct() {
        return stateHandler.getProduct();
    }

    @Nullable
    public String getBroadcastAction() {
        return getIntent().getStringExtra(EXTRA_BROADCAST_ACTION);
    }

    @Nullable
    public String getBroadcastPermission() {
        return getIntent().getStringExtra(EXTRA_BROADCAST_PERMISSION);
    }

    @NonNull
    public ImgLyActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return stateHandler;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SETTINGS_LIST, stateHandler.createSettingsListDump());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (!activityLauncher.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @return the editor activity that [context] belongs to, so that views made with it reach
     * the editor's StateHandler and launcher; [context] itself outside an editor
     */
    @NonNull
    public static Context wrapContext(@NonNull Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof BaseActivity) {
                return current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return context;
    }
}
