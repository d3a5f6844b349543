package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * The event accessor of an operation: each of its events marks the operation for a new render
 * ({@link RoxOperation#flagAsDirty()}), on the dispatching thread.
 */
abstract class OperationEventAccessor implements EventAccessor {
    private static final Call initCall = (Call) (h, o, lifecycle) -> {
    };
    private final TreeMap<String, Call> synchronyCalls = new TreeMap<>();

    OperationEventAccessor(String... events) {
        for (String event : events) {
            synchronyCalls.put(event, (Call) (h, o, lifecycle) -> ((RoxOperation) o).flagAsDirty());
        }
    }

    @Override
    @NonNull
    public Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Call> getMainThreadCalls() {
        return Collections.emptyMap();
    }

    @Override
    @NonNull
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return Collections.emptyMap();
    }
}
