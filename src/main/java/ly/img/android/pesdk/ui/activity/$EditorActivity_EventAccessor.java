package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import model.EventAccessor;

/**
 * Routes the toolbar's clicks and the editor's start-up events to the EditorActivity: save starts the export, close asks to close, accept and cancel leave the open tool.
 */
public class $EditorActivity_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall;

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static {
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (Call) (h, o, lifecycle) -> ((EditorActivity) o).setOrientationIfAllowed());
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (Call) (h, o, lifecycle) -> ((EditorActivity) o).confirmClose());
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (Call) (h, o, lifecycle) -> ((EditorActivity) o).disableMenu());
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (Call) (h, o, lifecycle) -> ((EditorActivity) o).enableMenu());
        // Back in the main menu, no layer stays selected, and the next listed tool opens. A tool
        // opened since (a new text's options) keeps its layer.
        mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (Call) (h, o, lifecycle) -> {
            EditorActivity activity = (EditorActivity) o;
            if (!h.getStateModel(UiStateMenu.class).isRootOnly()) return;
            activity.applyLayerListSettings(activity.getStateHandler().getStateModel(LayerListSettings.class));
            activity.showNextMenuItem();
        });
        // Once the source is read, a broken source or a too short video is reported and the first
        // listed tool opens.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (Call) (h, o, lifecycle) -> {
            EditorActivity activity = (EditorActivity) o;
            if (h.getStateModel(LoadState.class).getSourceType() == LoadState.SourceType.BROKEN) {
                activity.showErrorAlert();
            }
            activity.ensureMinDuration();
            activity.showNextMenuItem();
        });

        // Nothing is replayed at init; the activity registers before the source is read.
        initCall = (Call) (h, o, lifecycle) -> {
        };
    }
}
