/*
 * Routes editor events to a BrushLayer target through tables keyed by event name, which the
 * EventAccessor getters return. Cancel, source-info and touch-end events are listed to run on the
 * calling thread, the transformation event is listed for the main thread, and the worker-thread
 * table is empty. The init call checks which of these four events the event set already holds and
 * handles each one. It posts the transformation as a WorldTransformationTask and calls the other
 * three directly.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;
import model.EventAccessor;

public class EditorShowStateLayer implements EventAccessor {
    /**
     * Maps event names to handlers. Every handler casts the target to BrushLayer, so a target of
     * any other type fails with a ClassCastException.
     */
    private final static TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private final static TreeMap<String, Call> mainThreadCalls;
    private final static TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("EditorShowState.CANCELED_LAYER_EVENT", (Call)
                (event, target, asynchronous) ->
                        EditorShowStateLayer.onCanceledLayerEvent(event, target, asynchronous));

        synchronyCalls.put("LoadState.SOURCE_INFO", (Call)
                (event, target, asynchronous) ->
                        EditorShowStateLayer.onSourceInfoEvent(event, target, asynchronous));

        // A touch on the layers ended: the stroke is finished before the panel saves its step.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (Call)
                (event, target, asynchronous) ->
                        EditorShowStateLayer.onLayerTouchEndEvent(event, target, asynchronous));


        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (Call)
                (event, target, asynchronous) ->
                        EditorShowStateLayer.onTransformationEvent(event, target, asynchronous));

        // Left empty, so no event is handled on a worker thread.
        workerThreadCalls = new TreeMap<>();

        // Runs for the initial dispatch, handling events that are already set rather than waiting
        // for new ones.
        initCall = EditorShowStateLayer::dispatchEvents;
    }

    private static void onCanceledLayerEvent(EventSetInterface event, Object target,
                                             boolean asynchronous) {
        ((BrushLayer) target).onLayerEventCanceled();
    }

    private static void onSourceInfoEvent(
            EventSetInterface event, Object target, boolean asynchronous) {
        ((BrushLayer) target).onSourceInfoLoaded();
    }


    private static void onLayerTouchEndEvent(
            EventSetInterface event, Object target, boolean asynchronous) {
        ((BrushLayer) target).syncPainting();
    }

    private static void onTransformationEvent(
            EventSetInterface event, Object target, boolean asynchronous) {
        // Reads the current EditorShowState from the event set before passing it to the layer.
        EditorShowState showState = event.getStateModel(EditorShowState.class);
        ((BrushLayer) target).onWorldTransformationChanged(showState);
    }

    /**
     * Handles all four events for one target. The transformation is posted to the main thread as
     * an idle task, while cancel, source-info and touch end run at once on the calling thread.
     */
    private static void dispatchEvents(
            EventSetInterface event, Object target, boolean asynchronous) {

        // Each check below is independent, so an event set that holds several of these events
        // triggers each of them in this order.
        BrushLayer brushLayer = (BrushLayer) target;

        if (event.hasInitState("EditorShowState.TRANSFORMATION")) {
            // Posted rather than called directly, so the show state is read when the task runs on
            // the main thread, not at dispatch time.
            ThreadUtils.runOnMainThread(new WorldTransformationTask(brushLayer, event));
        }

        if (event.hasInitState("EditorShowState.CANCELED_LAYER_EVENT")) {
            brushLayer.onLayerEventCanceled();
        }

        if (event.hasInitState("LoadState.SOURCE_INFO")) {
            brushLayer.onSourceInfoLoaded();
        }

        if (event.hasInitState("EditorShowState.LAYER_TOUCH_END")) {
            brushLayer.syncPainting();
        }
    }

    @NonNull
    @Override
    public Call getInitCall() {
        // Every instance returns the same shared static tables and init call.
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
