/*
 * Connects event names to an AudioCompositionPCMData instance: one synchronous entry clears its
 * unused PCM cache when a video is removed, and the main-thread and worker-thread maps stay empty.
 * The init call runs the same clearing when h reports that event among its init states.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

public class $AudioCompositionPCMData_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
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
        // Each Call gets h, the target o and a lifecycle, and casts o, so this accessor only works
        // with AudioCompositionPCMData targets.
        synchronyCalls.put("VideoCompositionSettings.VIDEO_REMOVED", (Call) (h, o, lifecycle) -> ((AudioCompositionPCMData) o).clearUnusedPcmCache());

        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();


        initCall = (Call) (h, o, lifecycle) -> {
            AudioCompositionPCMData data = (AudioCompositionPCMData) o;
            // Makes the cache clearing happen when h reports this event in its init state, even
            // though the synchronous entry above is not called.
            if (h.hasInitState("VideoCompositionSettings.VIDEO_REMOVED")) {
                data.clearUnusedPcmCache();
            }

        };
    }
}
