package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to the LoadState; it reads the source again when the source changes.
 */
public class $LoadState_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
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
        // Runs on the thread that sets the source, so the new source info is there once the
        // setter returns.
        synchronyCalls.put("LoadSettings.SOURCE", (Call) (h, o, lifecycle) -> ((LoadState) o).load());

        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();

        // Nothing is replayed at init; the state reads the source on first use.
        initCall = (Call) (h, o, lifecycle) -> {
        };
    }
}
