/*
 * Fills static tables, keyed by event name, that pick which AudioOverlayOptionsToolPanel method
 * runs on the main thread for each event. A tool stack change passes UiStateMenu to
 * animateVisibility. Five history and playback events all pass HistoryState to onMenuChanged. A
 * chosen overlay calls updateTrackInfo. The synchrony and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import model.EventAccessor;

/**
 * Routes editor events to an AudioOverlayOptionsToolPanel: the tool stack shows or hides it, the
 * history and playback refresh its quick options and the chosen track its track info.
 */
public class $AudioOverlayOptionsToolPanel_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
    private static final Call initCall;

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
        mainThreadCalls.put(UiStateMenu.ACTION_TOOL_STACK_CHANGED, (Call) (h, o, lifecycle) ->
                ((AudioOverlayOptionsToolPanel) o).animateVisibility(h.getStateModel(UiStateMenu.class)));
        // One lambda is built once and put under all five event names below. Each event therefore
        // reaches the same onMenuChanged call with the current HistoryState.
        Call menuChanged = (h, o, lifecycle) -> ((AudioOverlayOptionsToolPanel) o).onMenuChanged(h.getStateModel(HistoryState.class));
        // Video start and stop share the history call, so the quick options refresh the same way
        // whether a step was recorded or playback began or ended.
        for (String event : new String[]{"HistoryState.HISTORY_CREATED", "HistoryState.UNDO", "HistoryState.REDO",
                "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
            mainThreadCalls.put(event, menuChanged);
        }
        mainThreadCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", (Call) (h, o, lifecycle) -> ((AudioOverlayOptionsToolPanel) o).updateTrackInfo());
        // The init call does nothing, so visibility, quick options and track info first change
        // when one of the events above fires after the panel registers.
        initCall = (h, o, lifecycle) -> {
        };
    }
}
