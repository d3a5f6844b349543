/*
 * Routes named state events to a ObviLixOptionToolPanel receiver through TreeMaps keyed by
 * event name, one for synchronous delivery, one for main-thread delivery and an empty one for
 * worker threads. Each callback casts the receiver to the panel and calls a single update method.
 * The init callback checks which of the same event names the EventSetInterface contains. It runs the
 * synchronous updates inline and posts the main-thread ones as IdleTasks through
 * ThreadUtils.runOnMainThread. Two Action handlers read UiStateMenu from the EventSetInterface and are
 * dispatched through id.call with the value 30.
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

public class ObviLixOptionCallbacks implements EventAccessor {
    /**
     * Has package visibility, unlike the other fields. It reads UiStateMenu from id and passes it
     * to updateVisibility; the tool-stack paths use it.
     */
    static final EventSetInterface.Callback menuStateHandler = (id, receiver) -> {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateVisibility(id.getStateModel(UiStateMenu.class));
    };
    /**
     * Forwards to initPanelState, which calls onMenuStateChanged; the layer-touch-end paths use
     * it.
     */
    private static final EventSetInterface.Callback panelStateHandler = (id, receiver) ->
            initPanelState(id, receiver);
    /**
     * All maps are filled once in the static initializer and are shared by every instance; TreeMap
     * keeps the event names in sorted order.
     */
    private static final TreeMap<String, EventAccessor.Call> synchronyCalls;
    private static final TreeMap<String, EventAccessor.Call> mainThreadCalls;
    private static final TreeMap<String, EventAccessor.Call> workerThreadCalls;
    /**
     * Not final, but assigned only in the static block.
     */
    private static EventAccessor.Call initCall;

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

    private static void onLayerListChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSwitchOptions();
    }

    private static void initPanelState(EventSetInterface id, Object receiver) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.onMenuStateChanged(id.getStateModel(UiStateMenu.class));
    }

    private static void onSelectedLayerChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSwitchOptions();
    }

    private static void onToolStackChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        // When dirtyClearCounter is true, no visibility update is made at all.
        if (dirtyClearCounter) {
            return;
        }
        id.callDelayed(30, panel, menuStateHandler);
    }

    /**
     * Checks for each event group that the EventSetInterface contains. Synchronous events are handled
     * inline on the calling thread, and main-thread events are posted. Each group posts at most
     * one task, so a EventSetInterface holding both UNDO and REDO yields a single HistoryUpdateTask.
     * Unlike onToolStackChanged, this path does not consult dirtyClearCounter.
     */
    private static void onEditorInit(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        if (id.hasInitState("EditorShowState.LAYER_TOUCH_END")) {
            id.callDelayed(30, panel, panelStateHandler);
        }
        if (id.hasInitState("ObviLixLayerSettings.CONFIG") || id.hasInitState("ObviLixLayerSettings.COLOR")) {
            panel.updateSliderValue();
        }
        if (id.hasInitState("HistoryState.UNDO") || id.hasInitState("HistoryState.REDO") || id.hasInitState("HistoryState.HISTORY_CREATED")) {
            // The task keeps id and reads HistoryState only when it runs on the main thread.
            ThreadUtils.runOnMainThread(new HistoryUpdateTask(panel, id));
        }
        if (id.hasInitState("LayerListSettings.LAYER_LIST") || id.hasInitState("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new LayerListUpdateTask(panel));
        }
        if (id.hasInitState("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ToolStackUpdateTask(id, panel));
        }
    }

    /**
     * A layer touch end refreshes the whole panel state from UiStateMenu, not only the visibility.
     */
    private static void onLayerTouchEnd(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        id.callDelayed(30, panel, panelStateHandler);

    }

    /**
     * A color change and a config change both lead to the same slider refresh.
     */
    private static void onColorChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSliderValue();
    }

    private static void onConfigChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateSliderValue();
    }

    /**
     * A double tap on a layer closes this menu.
     */
    private static void onLayerDoubleTapped(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.finishMenu();
    }

    /**
     * HISTORY_CREATED, REDO and UNDO all pass the current HistoryState to the same update.
     */
    private static void onHistoryCreated(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.getStateModel(HistoryState.class));
    }

    private static void onRedo(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.getStateModel(HistoryState.class));
    }

    private static void onUndo(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        final ObviLixOptionToolPanel panel = (ObviLixOptionToolPanel) receiver;
        panel.updateHistoryState(id.getStateModel(HistoryState.class));
    }

    /**
     * The getters return the shared static maps themselves, so any change made through them alters
     * the routing for every instance.
     */
    @Override
    @NonNull
    public EventAccessor.Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, EventAccessor.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessor.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, EventAccessor.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * Runs on the main thread and reads HistoryState when run, not when posted.
     */
    static class HistoryUpdateTask extends ThreadUtils.IdleTask {
        final ObviLixOptionToolPanel panel;
        final EventSetInterface id;

        HistoryUpdateTask(ObviLixOptionToolPanel panel, EventSetInterface id) {
            this.panel = panel;
            this.id = id;
        }

        @Override
        public void run() {
            panel.updateHistoryState(id.getStateModel(HistoryState.class));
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
        final EventSetInterface id;
        final ObviLixOptionToolPanel panel;

        ToolStackUpdateTask(EventSetInterface id, ObviLixOptionToolPanel panel) {
            this.id = id;
            this.panel = panel;
        }

        @Override
        public void run() {
            id.callDelayed(30, panel, menuStateHandler);
        }
    }
}
