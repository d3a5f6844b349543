package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import model.EventAccessor;

/**
 * Routes editor events to a SpriteDurationToolPanel: a sprite time set by the slider saves the
 * step once the drag rests for 30 ms, history and play state changes enable its quick options,
 * and the play state locks the slider.
 */
public class $SpriteDurationToolPanel_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static Call initCall;

    /**
     * Each call restarts the delay, so the moves of one drag make one step.
     */
    private static final EventSetInterface.Callback saveStep = (h, o) ->
            ((SpriteDurationToolPanel) o).onSettingsChangedEvents();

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
        Call time = (h, o, lifecycle) -> h.callDelayed(30, o, saveStep);
        synchronyCalls.put("SpriteLayerSettings.START_TIME", time);
        synchronyCalls.put("SpriteLayerSettings.END_TIME", time);
        Call menu = (h, o, lifecycle) -> ((SpriteDurationToolPanel) o).onMenuChanged(h.getStateModel(HistoryState.class));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", menu);
        mainThreadCalls.put("HistoryState.UNDO", menu);
        mainThreadCalls.put("HistoryState.REDO", menu);
        Call play = (h, o, lifecycle) -> {
            menu.call(h, o, lifecycle);
            ((SpriteDurationToolPanel) o).onPlayStateChanged();
        };
        mainThreadCalls.put("VideoState.VIDEO_START", play);
        mainThreadCalls.put("VideoState.VIDEO_STOP", play);

        initCall = menu;
    }
}
