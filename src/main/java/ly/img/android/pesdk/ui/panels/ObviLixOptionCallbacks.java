/*
 * Routes named state events to a ObviLixOptionToolPanel receiver through TreeMaps keyed by
 * event name, one for synchronous delivery, one for main-thread delivery and an empty one for
 * worker threads. Each callback casts the receiver to the panel and calls a single update method.
 * The init callback checks which of the same event names the ChunkTexture contains. It runs the
 * synchronous updates inline and posts the main-thread ones as IdleTasks through
 * ThreadUtils.runOnMainThread. Two Action handlers read UiStateMenu from the ChunkTexture and are
 * dispatched through id.call with the value 30.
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

public class ObviLixOptionCallbacks implements CallbackProvider {
    /**
     * Has package visibility, unlike the other fields. It reads UiStateMenu from id and passes it
     * to updateVisibility; the tool-stack paths use it.
     */
    static final ChunkTexture.Action menuStateHandler = (id, receiver) -> {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateVisibility(id.get(UiStateMenu.class));
    };
    /**
     * Forwards to initPanelState, which calls onMenuStateChanged; the layer-touch-end paths use
     * it.
     */
    private static final ChunkTexture.Action panelStateHandler = (id, receiver) ->
            initPanelState(id, receiver);
    /**
     * All maps are filled once in the static initializer and are shared by every instance; TreeMap
     * keeps the event names in sorted order.
     */
    private static final TreeMap<String, Callback> synchronyCalls;
    private static final TreeMap<String, Callback> mainThreadCalls;
    private static final TreeMap<String, Callback> workerThreadCalls;
    /**
     * Not final, but assigned only in the static block.
     */
    private static Callback initCall;

    static {
        synchronyCalls = new TreeMap<>();
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (id, receiver, dirtyClearCounter) ->
                onLayerTouchEnd(id, receiver, dirtyClearCounter));
        synchronyCalls.put("ObviLixLayerSettings.COLOR", (id, receiver, dirtyClearCounter) ->
                onColorChanged(id, receiver, dirtyClearCounter));
        synchronyCalls.put("ObviLixLayerSettings.CONFIG", (id, receiver, dirtyClearCounter) ->
                onConfigChanged(id, receiver, dirtyClearCounter));

        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (id, receiver, dirtyClearCounter) ->
                onLayerDoubleTapped(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (id, receiver, dirtyClearCounter) ->
                onHistoryCreated(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("HistoryState.REDO", (id, receiver, dirtyClearCounter) ->
                onRedo(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("HistoryState.UNDO", (id, receiver, dirtyClearCounter) ->
                onUndo(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (id, receiver, dirtyClearCounter) ->
                onLayerListChanged(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (id, receiver, dirtyClearCounter) ->
                onSelectedLayerChanged(id, receiver, dirtyClearCounter));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (id, receiver, dirtyClearCounter) ->
                onToolStackChanged(id, receiver, dirtyClearCounter));

        workerThreadCalls = new TreeMap<>();

        initCall = (id, receiver, dirtyClearCounter) -> onEditorInit(id, receiver, dirtyClearCounter);
    }

    private static void onLayerListChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSwitchOptions();
    }

    private static void initPanelState(ChunkTexture id, Object receiver) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.onMenuStateChanged(id.get(UiStateMenu.class));
    }

    private static void onSelectedLayerChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSwitchOptions();
    }

    private static void onToolStackChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        // When dirtyClearCounter is true, no visibility update is made at all.
        if (dirtyClearCounter) {
            return;
        }
        id.call(30, panel, menuStateHandler);
    }

    /**
     * Checks for each event group that the ChunkTexture contains. Synchronous events are handled
     * inline on the calling thread, and main-thread events are posted. Each group posts at most
     * one task, so a ChunkTexture holding both UNDO and REDO yields a single HistoryUpdateTask.
     * Unlike onToolStackChanged, this path does not consult dirtyClearCounter.
     */
    private static void onEditorInit(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        if (id.contains("EditorShowState.LAYER_TOUCH_END")) {
            id.call(30, panel, panelStateHandler);
        }
        if (id.contains("ObviLixLayerSettings.CONFIG") || id.contains("ObviLixLayerSettings.COLOR")) {
            panel.updateSliderValue();
        }
        if (id.contains("HistoryState.UNDO") || id.contains("HistoryState.REDO") || id.contains("HistoryState.HISTORY_CREATED")) {
            // The task keeps id and reads HistoryState only when it runs on the main thread.
            ThreadUtils.runOnMainThread(new HistoryUpdateTask(panel, id));
        }
        if (id.contains("LayerListSettings.LAYER_LIST") || id.contains("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListUpdateTask(panel));
        }
        if (id.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ToolStackUpdateTask(id, panel));
        }
    }

    /**
     * A layer touch end refreshes the whole panel state from UiStateMenu, not only the visibility.
     */
    private static void onLayerTouchEnd(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        id.call(30, panel, panelStateHandler);

    }

    /**
     * A color change and a config change both lead to the same slider refresh.
     */
    private static void onColorChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSliderValue();
    }

    private static void onConfigChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSliderValue();
    }

    /**
     * A double tap on a layer closes this menu.
     */
    private static void onLayerDoubleTapped(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.finishMenu();
    }

    /**
     * HISTORY_CREATED, REDO and UNDO all pass the current HistoryState to the same update.
     */
    private static void onHistoryCreated(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.get(HistoryState.class));
    }

    private static void onRedo(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.get(HistoryState.class));
    }

    private static void onUndo(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.get(HistoryState.class));
    }

    /**
     * The getters return the shared static maps themselves, so any change made through them alters
     * the routing for every instance.
     */
    @Override
    @NonNull
    public Callback getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Callback> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Callback> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Callback> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * Runs on the main thread and reads HistoryState when run, not when posted.
     */
    static class HistoryUpdateTask extends ThreadUtils.IdleTask {
        final ObviLixOptionToolPanel panel;
        final ChunkTexture id;

        HistoryUpdateTask(ObviLixOptionToolPanel panel, ChunkTexture id) {
            this.panel = panel;
            this.id = id;
        }

        @Override
        public void run() {
            panel.updateHistoryState(id.get(HistoryState.class));
        }
    }

    static class LayerListUpdateTask extends ThreadUtils.IdleTask {
        final ObviLixOptionToolPanel panel;

        LayerListUpdateTask(ObviLixOptionToolPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.updateSwitchOptions();
        }
    }

    /**
     * Calls menuStateHandler via id.call, the same way onToolStackChanged does.
     */
    static class ToolStackUpdateTask extends ThreadUtils.IdleTask {
        final ChunkTexture id;
        final ObviLixOptionToolPanel panel;

        ToolStackUpdateTask(ChunkTexture id, ObviLixOptionToolPanel panel) {
            this.id = id;
            this.panel = panel;
        }

        @Override
        public void run() {
            id.call(30, panel, menuStateHandler);
        }
    }
}
