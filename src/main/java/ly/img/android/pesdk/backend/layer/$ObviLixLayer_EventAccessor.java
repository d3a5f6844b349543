/*
 * Sets up ObviLixLayer's event tables with an init call that does nothing and five synchrony
 * entries, each calling invalidate on the layer. The main-thread and worker maps stay empty.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes editor events to every ObviLixLayer: the text design layer redraws when its text, design,
 * colour, inversion, place or flips change.
 */
public class $ObviLixLayer_EventAccessor implements EventAccessor {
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
        // The five names share one action, so adding a name to this array is enough to make that
        // change redraw the layer.
        for (String change : new String[]{"ObviLixLayerSettings.CONFIG", "ObviLixLayerSettings.COLOR", "ObviLixLayerSettings.INVERT",
                "ObviLixLayerSettings.SpriteLayer.POSITION", "ObviLixLayerSettings.SpriteLayer.FLIP"}) {
            // The object is cast to ObviLixLayer, so this table suits only that layer.
            synchronyCalls.put(change, (Call) (h, o, lifecycle) -> ((ObviLixLayer) o).invalidate());
        }
    }
}
