/*
 * Binds an AdjustmentToolPanel to editor events through static tables shared by every instance.
 * The three history events (created, undo and redo) all map to one main-thread call that passes
 * the current HistoryState to updateOptionStates. The same call also serves as the init call. The
 * synchrony and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import model.EventAccessor;

/**
 * Routes history changes to an AdjustmentToolPanel, which enables its undo and redo items.
 */
public class $AdjustmentToolPanel_EventAccessor implements EventAccessor {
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
        // One lambda serves all three history events. The second argument is cast to
        // AdjustmentToolPanel, so these tables fit only that panel type.
        Call update = (h, o, lifecycle) -> ((AdjustmentToolPanel) o).updateOptionStates(h.getStateModel(HistoryState.class));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", update);
        mainThreadCalls.put("HistoryState.UNDO", update);
        mainThreadCalls.put("HistoryState.REDO", update);

        // The panel registers after its first history step is saved.
        initCall = update;
    }
}
