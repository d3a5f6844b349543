package ly.img.android.pesdk.backend.operator.rox;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to the RoxAdjustOperation: each change of the colour adjustments marks it for a new render.
 */
public class $RoxAdjustOperation_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall = (Call) (h, o, lifecycle) -> {
    };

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
        for (String event : new String[]{"ColorAdjustmentSettings.PREVIEW_DIRTY"}) {
            synchronyCalls.put(event, (Call) (h, o, lifecycle) -> ((RoxAdjustOperation) o).flagAsDirty());
        }
    }
}
