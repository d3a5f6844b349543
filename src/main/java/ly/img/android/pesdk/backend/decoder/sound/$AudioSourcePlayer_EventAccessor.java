/*
 * Sends four synchronous events to an AudioSourcePlayer: editor pause, resume and shutdown go to
 * onAppPause, onAppResume and onAppStop, and the trim mute-state event goes to onMuteChange. The
 * main-thread and worker-thread maps are left empty, and the init call only casts its target, so
 * registration triggers no callback.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

public class $AudioSourcePlayer_EventAccessor implements EventAccessor {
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
        // The TreeMap keeps keys sorted, and a second put with the same key would replace the
        // earlier callback.
        synchronyCalls.put("EditorShowState.PAUSE", (Call) (h, o, lifecycle) -> ((AudioSourcePlayer) o).onAppPause());
        synchronyCalls.put("EditorShowState.RESUME", (Call) (h, o, lifecycle) -> ((AudioSourcePlayer) o).onAppResume());
        synchronyCalls.put("EditorShowState.SHUTDOWN", (Call) (h, o, lifecycle) -> ((AudioSourcePlayer) o).onAppStop());
        synchronyCalls.put("TrimSettings.MUTE_STATE", (Call) (h, o, lifecycle) -> ((AudioSourcePlayer) o).onMuteChange());

        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();


        // No init state is checked here, so the cast is the only effect, and it fails if the
        // target is not an AudioSourcePlayer.
        initCall = (Call) (h, o, lifecycle) -> {
            AudioSourcePlayer player = (AudioSourcePlayer) o;
        };
    }
}
