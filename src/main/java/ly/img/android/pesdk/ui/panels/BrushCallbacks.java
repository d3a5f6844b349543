/*
 * Routes named state events to a BrushToolPanel receiver, in the same way as the other callback
 * providers. LAYER_TOUCH_END is the only synchronous event, and it refreshes the menu state
 * through brushStateHandler. Brush color, history and layer-list events are delivered on the main
 * thread, and the worker map stays empty. The init callback checks which of these names the
 * EventSetInterface contains. It posts one IdleTask per main-thread group and runs the touch-end
 * refresh inline.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import model.EventAccessor;
import events.EventSetInterface;

public class BrushCallbacks implements EventAccessor {
    /**
     * Reads UiStateMenu from id and passes it to onMenuChanged. Both the touch-end callback and
     * the init path dispatch it through id.call with 30.
     */
    private static final EventSetInterface.Callback brushStateHandler = (id, receiver) -> onMenuInit(id, receiver);
    /**
     * Filled once in the static initializer and shared by all instances; the getters return these
     * same map objects.
     */
    private static final TreeMap<String, EventAccessor.Call> synchronyCalls;
    private static final TreeMap<String, EventAccessor.Call> mainThreadCalls;
    private static final TreeMap<String, EventAccessor.Call> workerThreadCalls;
    private static EventAccessor.Call initCall;

    static {
        synchronyCalls = new TreeMap<>();
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (id, receiver, msg) -> {
            BrushCallbacks.onLayerTouchEnd(id, receiver, msg);
        });

        mainThreadCalls = new TreeMap<>();
        // Unlike the text-design callbacks, a color change here is delivered on the main thread
        // and refreshes the color item rather than a slider.
        mainThreadCalls.put("BrushSettings.COLOR", (id, receiver, msg) -> {
            BrushCallbacks.onColorChanged(id, receiver, msg);
        });
        // HISTORY_CREATED, REDO and UNDO all refresh the undo and redo items from the current
        // HistoryState.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (id, receiver, msg) -> {
            BrushCallbacks.onHistoryCreated(id, receiver, msg);
        });
        mainThreadCalls.put("HistoryState.REDO", (id, receiver, msg) -> {
            BrushCallbacks.onRedo(id, receiver, msg);
        });
        mainThreadCalls.put("HistoryState.UNDO", (id, receiver, msg) -> {
            BrushCallbacks.onUndo(id, receiver, msg);
        });
        // A layer-list change and a selected-layer change both rebuild the quick options.
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (id, receiver, msg) -> {
            BrushCallbacks.onLayerListChanged(id, receiver, msg);
        });
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (id, receiver, msg) -> {
            BrushCallbacks.onSelectedLayerChanged(id, receiver, msg);
        });

        workerThreadCalls = new TreeMap<>();

        initCall = (id, receiver, msg) -> {
            BrushCallbacks.onBrushInit(id, receiver, msg);
        };
    }

    private static void onLayerTouchEnd(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        BrushToolPanel panel = (BrushToolPanel) receiver;
        id.callDelayed(30, panel, brushStateHandler);
    }

    private static void onColorChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateColorItem();
    }

    private static void onHistoryCreated(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.getStateModel(HistoryState.class));
    }

    private static void onRedo(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.getStateModel(HistoryState.class));
    }

    private static void onUndo(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.getStateModel(HistoryState.class));
    }

    private static void onLayerListChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateQuickOptions();
    }

    private static void onSelectedLayerChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateQuickOptions();
    }

    private static void onMenuInit(EventSetInterface id, Object receiver) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.onMenuChanged(id.getStateModel(UiStateMenu.class));
    }

    /**
     * Each group is checked separately, and each posts at most one task. For example, a
     * EventSetInterface holding LAYER_LIST and SELECTED_LAYER yields one LayerListUpdateTask. Only the
     * touch-end refresh runs inline on the calling thread.
     */
    private static void onBrushInit(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;

        if (id.hasInitState("LayerListSettings.LAYER_LIST") || id.hasInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListUpdateTask(panel));
        }

        if (id.hasInitState("HistoryState.UNDO") || id.hasInitState("HistoryState.REDO") || id.hasInitState("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new HistoryUpdateTask(panel, id));
        }

        if (id.hasInitState("EditorShowState.LAYER_TOUCH_END")) {
            id.callDelayed(30, panel, brushStateHandler);
        }

        if (id.hasInitState("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new ColorUpdateTask(panel));
        }
    }

    @Override
    @NonNull
    public EventAccessor.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    static class LayerListUpdateTask extends ThreadUtils.IdleTask {
        final BrushToolPanel panel;

        LayerListUpdateTask(BrushToolPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.updateQuickOptions();
        }
    }

    /**
     * Keeps id so that HistoryState is read when the task runs on the main thread, not when it is
     * posted.
     */
    static class HistoryUpdateTask extends ThreadUtils.IdleTask {
        final BrushToolPanel panel;
        final EventSetInterface id;

        HistoryUpdateTask(BrushToolPanel panel, EventSetInterface id) {
            this.panel = panel;
            this.id = id;
        }

        @Override
        public void run() {
            panel.updateUndoRedoItems(id.getStateModel(HistoryState.class));
        }
    }

    /**
     * Main-thread counterpart of onColorChanged, used only by the init path.
     */
    static class ColorUpdateTask extends ThreadUtils.IdleTask {
        final BrushToolPanel panel;

        ColorUpdateTask(BrushToolPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.updateColorItem();
        }
    }
}
