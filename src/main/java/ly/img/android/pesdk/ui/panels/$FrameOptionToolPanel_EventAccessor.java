package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import model.EventAccessor;

/**
 * Routes editor events to a FrameOptionToolPanel: a tool stack change shows or hides its quick
 * options (the frame list pushed over it hides them), history changes enable its undo and redo.
 */
public class $FrameOptionToolPanel_EventAccessor implements EventAccessor {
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
        Call visibility = (h, o, lifecycle) -> ((FrameOptionToolPanel) o).updateVisibility(h.getStateModel(UiStateMenu.class));
        mainThreadCalls.put(UiStateMenu.ACTION_TOOL_STACK_CHANGED, visibility);
        Call history = (h, o, lifecycle) -> ((FrameOptionToolPanel) o).updateHistory(h.getStateModel(HistoryState.class));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", history);
        mainThreadCalls.put("HistoryState.UNDO", history);
        mainThreadCalls.put("HistoryState.REDO", history);

        // The frame list may already be pushed when the panel registers.
        initCall = (h, o, lifecycle) -> {
            visibility.call(h, o, lifecycle);
            history.call(h, o, lifecycle);
        };
    }
}
