/*
 * Maps event names to calls on an EditorToolbar. The tool stack change event runs
 * onToolStackChanged on the main thread, and the init call runs the same method, so a toolbar is
 * brought up to date as it registers.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes tool stack changes to the EditorToolbar, which shows the buttons and title of the open tool.
 */
public class $EditorToolbar_EventAccessor implements EventAccessor {
    /**
     * The maps are static, so every instance hands out the same tables; synchronyCalls and
     * workerThreadCalls stay empty.
     */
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
        // o is the registered object and is cast to EditorToolbar; h and lifecycle are unused.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (Call) (h, o, lifecycle) -> ((EditorToolbar) o).onToolStackChanged());

        initCall = (Call) (h, o, lifecycle) -> ((EditorToolbar) o).onToolStackChanged();
    }
}
