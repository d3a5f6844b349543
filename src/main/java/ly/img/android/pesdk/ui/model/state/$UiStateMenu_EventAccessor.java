package ly.img.android.pesdk.ui.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import model.EventAccessor;

/**
 * Routes layer selection to the UiStateMenu: the tool of a selected layer opens, no selection leaves to the root.
 */
public class $UiStateMenu_EventAccessor implements EventAccessor {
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
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (Call) (h, o, lifecycle) -> {
            UiStateMenu menuState = (UiStateMenu) o;
            menuState.selectToolForLayer(menuState.getStateModel(LayerListSettings.class));
        });

        // Nothing is replayed at init; the root tool is set when the state attaches.
        initCall = (Call) (h, o, lifecycle) -> {
        };
    }
}
