/*
 * Routes named state events to a BrushToolPanel receiver, in the same way as the other callback
 * providers. LAYER_TOUCH_END is the only synchronous event, and it refreshes the menu state
 * through brushStateHandler. Brush color, history and layer-list events are delivered on the main
 * thread, and the worker map stays empty. The init callback checks which of these names the
 * ChunkTexture contains. It posts one IdleTask per main-thread group and runs the touch-end
 * refresh inline.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.CallbackProvider;
import events.ChunkTexture;

public class BrushCallbacks implements CallbackProvider {
    /**
     * Reads UiStateMenu from id and passes it to onMenuChanged. Both the touch-end callback and
     * the init path dispatch it through id.call with 30.
     */
    private static final ChunkTexture.Action brushStateHandler = (id, receiver) -> onMenuInit(id, receiver);
    /**
     * Filled once in the static initializer and shared by all instances; the getters return these
     * same map objects.
     */
    private static final TreeMap<String, Callback> synchronyCalls;
    private static final TreeMap<String, Callback> mainThreadCalls;
    private static final TreeMap<String, Callback> workerThreadCalls;
    private static Callback initCall;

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

    private static void onLayerTouchEnd(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        BrushToolPanel panel = (BrushToolPanel) receiver;
        id.call(30, panel, brushStateHandler);
    }

    private static void onColorChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateColorItem();
    }

    private static void onHistoryCreated(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.get(HistoryState.class));
    }

    private static void onRedo(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.get(HistoryState.class));
    }

    private static void onUndo(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateUndoRedoItems(id.get(HistoryState.class));
    }

    private static void onLayerListChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateQuickOptions();
    }

    private static void onSelectedLayerChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.updateQuickOptions();
    }

    private static void onMenuInit(ChunkTexture id, Object receiver) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;
        panel.onMenuChanged(id.get(UiStateMenu.class));
    }

    /**
     * Each group is checked separately, and each posts at most one task. For example, a
     * ChunkTexture holding LAYER_LIST and SELECTED_LAYER yields one LayerListUpdateTask. Only the
     * touch-end refresh runs inline on the calling thread.
     */
    private static void onBrushInit(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final BrushToolPanel panel = (BrushToolPanel) receiver;

        if (id.contains("LayerListSettings.LAYER_LIST") || id.contains("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListUpdateTask(panel));
        }

        if (id.contains("HistoryState.UNDO") || id.contains("HistoryState.REDO") || id.contains("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new HistoryUpdateTask(panel, id));
        }

        if (id.contains("EditorShowState.LAYER_TOUCH_END")) {
            id.call(30, panel, brushStateHandler);
        }

        if (id.contains("BrushSettings.COLOR")) {
            ThreadUtils.runOnMainThread(new ColorUpdateTask(panel));
        }
    }

    @Override
    @NonNull
    public Callback getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Callback> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Callback> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Callback> getWorkerThreadCalls() {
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
        final ChunkTexture id;

        HistoryUpdateTask(BrushToolPanel panel, ChunkTexture id) {
            this.panel = panel;
            this.id = id;
        }

        @Override
        public void run() {
            panel.updateUndoRedoItems(id.get(HistoryState.class));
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
