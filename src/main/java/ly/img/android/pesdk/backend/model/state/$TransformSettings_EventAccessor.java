/*
 * Connects the TransformSettings to the LoadState. Each LoadState.SOURCE_INFO event passes the
 * current LoadState to applyLoadState synchronously, and the init call does the same once when
 * that event is already an init state. The main-thread and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to the TransformSettings; it takes the image size of each new source.
 */
public class $TransformSettings_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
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
        // The table is keyed by event name, so a second put under the same name would replace this
        // handler.
        synchronyCalls.put("LoadState.SOURCE_INFO", (Call) (h, o, lifecycle) ->
                ((TransformSettings) o).applyLoadState(h.getStateModel(LoadState.class)));

        // A source read before the settings were registered is taken at once.
        initCall = (Call) (h, o, lifecycle) -> {
            if (h.hasInitState("LoadState.SOURCE_INFO")) {
                ((TransformSettings) o).applyLoadState(h.getStateModel(LoadState.class));
            }
        };
    }
}
