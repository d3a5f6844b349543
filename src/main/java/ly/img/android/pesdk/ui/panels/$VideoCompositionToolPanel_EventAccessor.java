/*
 * Keeps static tables, keyed by event name, of main-thread calls for a VideoCompositionToolPanel.
 * A tool stack change passes UiStateMenu to updateVisibility. History and playback events pass
 * HistoryState to onMenuChanged. Presentation-time and trim changes run updateTimeLabels. That
 * same label refresh is the init call, so the labels are set as soon as the panel registers, while
 * visibility and quick options wait for their events.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import model.EventAccessor;

/**
 * Routes editor events to a VideoCompositionToolPanel: the tool stack shows or hides it, the
 * history and playback refresh its quick options, the times its labels.
 */
public class $VideoCompositionToolPanel_EventAccessor implements EventAccessor {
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
                ((VideoCompositionToolPanel) o).updateVisibility(h.getStateModel(UiStateMenu.class)));
        Call menuChanged = (h, o, lifecycle) -> ((VideoCompositionToolPanel) o).onMenuChanged(h.getStateModel(HistoryState.class));
        // The loop puts the same lambda under five names, so playback start and stop refresh the
        // quick options exactly as a history change does.
        for (String event : new String[]{"HistoryState.HISTORY_CREATED", "HistoryState.UNDO", "HistoryState.REDO",
                "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"}) {
            mainThreadCalls.put(event, menuChanged);
        }
        Call timeChanged = (h, o, lifecycle) -> ((VideoCompositionToolPanel) o).updateTimeLabels();
        // Playback position and both trim bounds share one call, so a change to any of the three
        // refreshes every time label at once.
        for (String event : new String[]{"VideoState.PRESENTATION_TIME", "TrimSettings.START_TIME", "TrimSettings.END_TIME"}) {
            mainThreadCalls.put(event, timeChanged);
        }
        initCall = (h, o, lifecycle) -> ((VideoCompositionToolPanel) o).updateTimeLabels();
    }
}
