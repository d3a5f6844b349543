/*
 * Holds three static tables of event name to call, filled once in the static block, plus an init
 * call. Only the synchronous table gets an entry; each getter returns the same static map to every
 * instance.
 */
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import model.EventAccessor;

/**
 * Routes editor events to every AbstractLayer: a UI layer follows each change of the image's
 * place on the screen. A subclass's own table takes precedence.
 */
public class $AbstractLayer_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    /**
     * The main-thread and worker-thread tables stay empty, so nothing is routed to layers on those
     * threads.
     */
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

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
        // Passes the current EditorShowState, so onShowStateChanged copies its image-to-screen
        // transformation into screenMatrix, moves owner and posts a redraw.
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (Call) (h, o, lifecycle) ->
                ((AbstractLayer) o).onShowStateChanged(h.getStateModel(EditorShowState.class)));

        // Runs the same handler once at registration when the transformation is already an init
        // state, so screenMatrix does not wait for the next change.
        initCall = (Call) (h, o, lifecycle) -> {
            if (h.hasInitState("EditorShowState.TRANSFORMATION")) {
                ((AbstractLayer) o).onShowStateChanged(h.getStateModel(EditorShowState.class));
            }
        };
    }
}
