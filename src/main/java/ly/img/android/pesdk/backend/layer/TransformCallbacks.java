package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import model.EventAccessor;
import events.EventSetInterface;

/**
 * Routes the show state's transformation event to an ImageStickerLayer on the main thread, and on
 * init replays it when the initial state holds that transformation. The synchrony and worker
 * tables stay empty. The handlers cast lifecycleCallBack to ImageStickerLayer.
 */
public class TransformCallbacks implements EventAccessor {

    private static EventAccessor.Call initCall;
    private static final TreeMap<String, EventAccessor.Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, EventAccessor.Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, EventAccessor.Call> workerThreadCalls = new TreeMap<>();

    static {
        initCall = (changes, lifecycleCallBack, justSync) -> notifyIfTransformed(changes, lifecycleCallBack, justSync);
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (changes, lifecycleCallBack, justSync) -> notifyWorldTransformation(changes, lifecycleCallBack, justSync));
    }

    private static void notifyWorldTransformation(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        final ImageStickerLayer imageStickerLayer = (ImageStickerLayer) lifecycleCallBack;

        imageStickerLayer.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
    }

    /**
     * The posted task reads the state model from changes when it runs, not when it is posted. It
     * is posted only if the initial state contains the transformation key.
     */
    private static void notifyIfTransformed(EventSetInterface changes, final Object lifecycleCallBack, boolean justSync) {
        final ImageStickerLayer imageStickerLayer = (ImageStickerLayer) lifecycleCallBack;
        if (changes.hasInitState("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.IdleTask() {
                @Override
                public void run() {
                    imageStickerLayer.onWorldTransformationChanged(changes.getStateModel(EditorShowState.class));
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
