/*
 * Maps one main-thread event, a colour reported by ColorPipetteState, to setPipetteColor on a
 * ColorOptionToolPanel. No state model is passed along, and the synchrony and worker-thread tables
 * stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to a ColorOptionToolPanel: a colour picked by the pipette becomes its
 * colour.
 */
public class $ColorOptionToolPanel_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Here the init call is a final constant built at class load, and it is empty, so registering
     * a panel triggers nothing.
     */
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
        mainThreadCalls.put("ColorPipetteState.COLOR", (Call) (h, o, lifecycle) ->
                ((ColorOptionToolPanel) o).setPipetteColor());
    }
}
