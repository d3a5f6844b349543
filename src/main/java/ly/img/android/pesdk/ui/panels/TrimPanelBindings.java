/*
 * Routes named state events to a VideoCompositionTrimToolPanel. Nine "Class.EVENT" keys in
 * mainThreadCalls each map to a static handler. The handler casts the target and either calls
 * onMenuChanged with the HistoryState model or calls updateTimeLabels. The init call checks the
 * same events as init states and posts at most one MenuChangedTask and one TrimRefreshTask through
 * ThreadUtils.runOnMainThread. All four tables are static, so every instance shares them.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;
import model.EventAccessor;

public class TrimPanelBindings implements EventAccessor {

    /**
     * Nothing is ever put into this map, so getSynchronyCalls always returns an empty map.
     */
    private static final TreeMap<String, EventAccessor.Call>
            syncCalls = new TreeMap<>();


    /**
     * Keys are "Class.EVENT" strings; the TreeMap keeps them sorted by key, not in insertion
     * order.
     */
    private static final TreeMap<String, EventAccessor.Call>
            mainThreadCalls = new TreeMap<>();


    static {
        // There are two handler groups. History events, mute state and video start/stop rebuild
        // the menu. Start time, end time and presentation time only refresh the time labels.
        // dispatchTrimUpdate must test the same grouping.
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", TrimPanelBindings::onHistoryCreated);
        mainThreadCalls.put("HistoryState.REDO", TrimPanelBindings::onRedo);
        mainThreadCalls.put("HistoryState.UNDO", TrimPanelBindings::onUndo);
        mainThreadCalls.put("TrimSettings.END_TIME", TrimPanelBindings::onEndTimeChanged);
        mainThreadCalls.put("TrimSettings.MUTE_STATE", TrimPanelBindings::onMuteStateChanged);
        mainThreadCalls.put("TrimSettings.START_TIME", TrimPanelBindings::onStartTimeChanged);
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", TrimPanelBindings::onPresentationTimeChanged);
        mainThreadCalls.put("VideoState.VIDEO_START", TrimPanelBindings::onVideoStartChanged);
        mainThreadCalls.put("VideoState.VIDEO_STOP", TrimPanelBindings::onVideoStopChanged);
    }

    /**
     * Every handler ignores isInit. Each casts target, so a target that is not a
     * VideoCompositionTrimToolPanel throws ClassCastException.
     */
    private static void onHistoryCreated(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onRedo(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onUndo(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onEndTimeChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onMuteStateChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onStartTimeChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onPresentationTimeChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onVideoStartChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onVideoStopChanged(EventSetInterface texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    /**
     * Like syncCalls, this map stays empty, so no event is handled on a worker thread.
     */
    private static final TreeMap<String, EventAccessor.Call>
            workerThreadCalls = new TreeMap<>();

    /**
     * Handed out by getInitCall; it points to dispatchTrimUpdate.
     */
    private static EventAccessor.Call
            initCall = TrimPanelBindings::dispatchTrimUpdate;

    /**
     * Each group is tested once, so several matching init states still post at most one task per
     * group. For example, if UNDO and MUTE_STATE are both set, only one MenuChangedTask is posted.
     * If PRESENTATION_TIME is also set, one TrimRefreshTask follows, giving two tasks in all.
     */
    private static void dispatchTrimUpdate(EventSetInterface texture, Object target, boolean isInit) {
        VideoCompositionTrimToolPanel panel = ((VideoCompositionTrimToolPanel) target);

        if (texture.hasInitState("HistoryState.UNDO")
                || texture.hasInitState("HistoryState.REDO")
                || texture.hasInitState("HistoryState.HISTORY_CREATED")
                || texture.hasInitState("TrimSettings.MUTE_STATE")
                || texture.hasInitState("VideoState.VIDEO_START")
                || texture.hasInitState("VideoState.VIDEO_STOP")) {
            // Unlike the handlers above, the panel is not called in place here; the call is
            // wrapped in a task and handed to runOnMainThread.
            ThreadUtils.runOnMainThread(new MenuChangedTask(panel, texture));
        }

        if (texture.hasInitState("VideoState.PRESENTATION_TIME")
                || texture.hasInitState("TrimSettings.START_TIME")
                || texture.hasInitState("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new TrimRefreshTask(panel));
        }
    }

    @Override
    @NonNull
    public EventAccessor.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getMainThreadCalls() {
        // Returns the shared static map itself, not a copy, so any change to it affects every
        // instance.
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getSynchronyCalls() {
        return syncCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
