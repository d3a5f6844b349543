/*
 * Routes state events, by event name, to a FocusLayer passed in as lifecycleCallBack. Static
 * tables map each name to a handler. The transformation event runs synchronously, the four
 * focus-setting events run on the main thread, and the worker table stays empty. initCall replays
 * whichever of these states are already present when the listener is set up. Every handler casts
 * lifecycleCallBack to FocusLayer, so these callbacks work only for that type.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import model.EventAccessor;
import events.EventSetInterface;

public class FocusCallbacks implements EventAccessor {

    /**
     * The tables are static, so every instance shares them, and the getters return the live maps
     * rather than copies. The maps are TreeMaps, so keys iterate in sorted order.
     */
    private static EventAccessor.Call initCall;
    private static final TreeMap<String, EventAccessor.Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, EventAccessor.Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, EventAccessor.Call> workerThreadCalls = new TreeMap<>();

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION", (changes, lifecycleCallBack, justSync) -> notifyTransformation(changes, lifecycleCallBack, justSync));
        mainThreadCalls.put("FocusSettings.GRADIENT_RADIUS", (changes, lifecycleCallBack, justSync) -> notifyGradientRadius(changes, lifecycleCallBack, justSync));
        mainThreadCalls.put("FocusSettings.INTENSITY", (changes, lifecycleCallBack, justSync) -> notifyIntensity(changes, lifecycleCallBack, justSync));
        mainThreadCalls.put("FocusSettings.MODE", (changes, lifecycleCallBack, justSync) -> notifyMode(changes, lifecycleCallBack, justSync));
        mainThreadCalls.put("FocusSettings.POSITION", (changes, lifecycleCallBack, justSync) -> notifyPosition(changes, lifecycleCallBack, justSync));
        initCall = (changes, lifecycleCallBack, justSync) -> dispatchInit(changes, lifecycleCallBack, justSync);
    }

    private static void notifyTransformation(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        ((FocusLayer) lifecycleCallBack).onShowStateChanged(changes.getStateModel(EditorShowState.class));
    }

    private static void notifyGradientRadius(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        ((FocusLayer) lifecycleCallBack).showFocus();
    }

    private static void notifyIntensity(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        ((FocusLayer) lifecycleCallBack).refreshFocus();
    }

    private static void notifyMode(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        ((FocusLayer) lifecycleCallBack).restartFocusAnimation();
    }

    private static void notifyPosition(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        ((FocusLayer) lifecycleCallBack).showFocus();
    }

    /**
     * The transformation is applied at once on the calling thread, while the focus updates are
     * posted to the main thread as idle tasks. This matches the tables above. A gradient radius or
     * a position in the initial state leads to a single showFocus call, even when both are
     * present.
     */
    private static void dispatchInit(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        final FocusLayer focusLayer = (FocusLayer) lifecycleCallBack;
        if (changes.hasInitState("EditorShowState.TRANSFORMATION")) {
            focusLayer.onShowStateChanged(changes.getStateModel(EditorShowState.class));
        }
        if (changes.hasInitState("FocusSettings.MODE")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.IdleTask() {
                @Override
                public void run() {
                    focusLayer.restartFocusAnimation();
                }
            });
        }
        if (changes.hasInitState("FocusSettings.GRADIENT_RADIUS") || changes.hasInitState("FocusSettings.POSITION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.IdleTask() {
                @Override
                public void run() {
                    focusLayer.showFocus();
                }
            });
        }
        if (changes.hasInitState("FocusSettings.INTENSITY")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.IdleTask() {
                @Override
                public void run() {
                    focusLayer.refreshFocus();
                }
            });
        }
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
