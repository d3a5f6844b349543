/*
 * Maps editor event names to calls on an EditorView, casting the object each call receives to
 * EditorView. The static block fills only the main-thread map, once at class load, while the
 * synchrony and worker-thread maps stay empty. The getters return the same static maps that every
 * instance shares.
 */
package ly.img.android.pesdk.backend.views;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to the EditorView: it follows the layer list and the colour pipette, and
 * the image and its place on the stage.
 */
public class $EditorView_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    /**
     * Runs nothing at registration, since EditorView calls updateLayers itself when attached.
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
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (Call) (h, o, lifecycle) -> ((EditorView) o).updateLayers());
        // A change in the pipette's activity alters the layer set too, because updateLayers adds
        // or drops the pipette layer.
        mainThreadCalls.put("ColorPipetteState.ACTIVE", (Call) (h, o, lifecycle) -> ((EditorView) o).updateLayers());
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (Call) (h, o, lifecycle) -> ((EditorView) o).onImageRectChanged());
        mainThreadCalls.put("LoadState.SOURCE_INFO", (Call) (h, o, lifecycle) -> ((EditorView) o).onImageRectChanged());
    }
}
