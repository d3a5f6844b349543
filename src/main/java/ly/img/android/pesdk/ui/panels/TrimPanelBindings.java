package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.ChunkTexture;
import events.EventCallProvider;

/**
 * Routes state events to a VideoCompositionTrimToolPanel. Every handler casts the target to that
 * type, so binding any other target throws ClassCastException.
 */
public class TrimPanelBindings implements EventCallProvider {

    /**
     * Left empty, so no handler runs synchronously with the event.
     */
    private static final TreeMap<String, Call>
            syncCalls = new TreeMap<>();


    private static final TreeMap<String, Call>
            mainThreadCalls = new TreeMap<>();


    static {
        // Two groups of keys: history, mute and video start/stop refresh the menu, and the three
        // time keys refresh the labels. These strings must match the ones tested in
        // dispatchTrimUpdate.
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

    private static void onHistoryCreated(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onRedo(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onUndo(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onEndTimeChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onMuteStateChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onStartTimeChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onPresentationTimeChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).updateTimeLabels();
    }

    private static void onVideoStartChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    private static void onVideoStopChanged(ChunkTexture texture, Object target, boolean isInit) {
        ((VideoCompositionTrimToolPanel) target).onMenuChanged(texture.getStateModel(HistoryState.class));
    }

    /**
     * Left empty, so nothing runs on a worker thread.
     */
    private static final TreeMap<String, Call>
            workerThreadCalls = new TreeMap<>();

    private static Call
            initCall = TrimPanelBindings::dispatchTrimUpdate;

    /**
     * Tests the same event names as mainThreadCalls, group by group. It posts at most one task per
     * group however many events in that group fired, so at most two tasks. isInit is not read.
     */
    private static void dispatchTrimUpdate(ChunkTexture texture, Object target, boolean isInit) {
        VideoCompositionTrimToolPanel panel = ((VideoCompositionTrimToolPanel) target);

        if (texture.hasEvent("HistoryState.UNDO")
                || texture.hasEvent("HistoryState.REDO")
                || texture.hasEvent("HistoryState.HISTORY_CREATED")
                || texture.hasEvent("TrimSettings.MUTE_STATE")
                || texture.hasEvent("VideoState.VIDEO_START")
                || texture.hasEvent("VideoState.VIDEO_STOP")) {
            // Posted to the main thread rather than run here, as the matching main-thread handlers
            // also do.
            ThreadUtils.runOnMainThread(new MenuChangedTask(panel, texture));
        }

        if (texture.hasEvent("VideoState.PRESENTATION_TIME")
                || texture.hasEvent("TrimSettings.START_TIME")
                || texture.hasEvent("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new TrimRefreshTask(panel));
        }
    }

    @Override
    @NonNull
    public Call getInitCall() {
        // Returns the shared static map. A change made by one caller is seen by every instance.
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
        return syncCalls;
    }

    @Override
    @NonNull
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
