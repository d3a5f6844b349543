package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import model.EventAccessor;

/**
 * Routes editor events to a TextOptionToolPanel: history changes enable its undo and redo items,
 * layer list changes its quick options, a tool stack change shows or hides its quick options, and
 * the end of a touch on the layers saves the step.
 */
public class $TextOptionToolPanel_EventAccessor implements EventAccessor {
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
        Call history = (h, o, lifecycle) -> ((TextOptionToolPanel) o).updateUndoRedoStates(h.getStateModel(HistoryState.class));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", history);
        mainThreadCalls.put("HistoryState.UNDO", history);
        mainThreadCalls.put("HistoryState.REDO", history);
        Call layers = (h, o, lifecycle) -> ((TextOptionToolPanel) o).updateQuickOptionStates();
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", layers);
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", layers);
        mainThreadCalls.put(UiStateMenu.ACTION_TOOL_STACK_CHANGED, (h, o, lifecycle) ->
                ((TextOptionToolPanel) o).updateVisibility(h.getStateModel(UiStateMenu.class)));
        mainThreadCalls.put("EditorShowState.LAYER_TOUCH_END", (h, o, lifecycle) ->
                ((TextOptionToolPanel) o).onMenuStateChanged(h.getStateModel(UiStateMenu.class)));

        // The panel registers after its first history step is saved.
        initCall = (h, o, lifecycle) -> {
            history.call(h, o, lifecycle);
            layers.call(h, o, lifecycle);
        };
    }
}
