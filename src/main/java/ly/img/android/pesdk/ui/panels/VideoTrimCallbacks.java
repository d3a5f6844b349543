/*
 * Keeps a VideoTrimToolPanel in step with loading, trim and playback state by mapping event names
 * to panel refreshes. Every event is delivered on the main thread, and the synchronous and worker
 * maps stay empty. Source info refreshes the slider, the start, end and presentation times refresh
 * the time labels, and video start and stop refresh the toggle button. The init callback replays
 * only the video-state and time groups, posting one IdleTask per group.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.utils.ThreadUtils;

import model.EventAccessor;
import events.EventSetInterface;

public class VideoTrimCallbacks implements EventAccessor {
    private static final TreeMap<String, EventAccessor.Call> synchronyCalls;
    private static final TreeMap<String, EventAccessor.Call> mainThreadCalls;
    private static final TreeMap<String, EventAccessor.Call> workerThreadCalls;
    private static EventAccessor.Call initCall;

    static {
        // Left empty, so no event is handled synchronously; it is still returned by
        // getSynchronyCalls.
        synchronyCalls = new TreeMap<>();

        mainThreadCalls = new TreeMap<>();
        // refreshSlider is reached only through this callback, because the init path has no
        // SOURCE_INFO branch.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (id, receiver, msg) -> {
            VideoTrimCallbacks.onSourceInfoChanged(id, receiver, msg);
        });
        // START_TIME, END_TIME and PRESENTATION_TIME all share the same label refresh.
        mainThreadCalls.put("TrimSettings.END_TIME", (id, receiver, msg) -> {
            VideoTrimCallbacks.onEndTimeChanged(id, receiver, msg);
        });
        mainThreadCalls.put("TrimSettings.START_TIME", (id, receiver, msg) -> {
            VideoTrimCallbacks.onStartTimeChanged(id, receiver, msg);
        });
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (id, receiver, msg) -> {
            VideoTrimCallbacks.onPresentationTimeChanged(id, receiver, msg);
        });
        // Both playback transitions lead to the same toggle-button refresh, which reads the state
        // itself.
        mainThreadCalls.put("VideoState.VIDEO_START", (id, receiver, msg) -> {
            VideoTrimCallbacks.onVideoStartChanged(id, receiver, msg);
        });
        mainThreadCalls.put("VideoState.VIDEO_STOP", (id, receiver, msg) -> {
            VideoTrimCallbacks.onVideoStopChanged(id, receiver, msg);
        });

        workerThreadCalls = new TreeMap<>();

        initCall = (id, receiver, msg) -> {
            VideoTrimCallbacks.onInit(id, receiver, msg);
        };
    }

    private static void onSourceInfoChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.refreshSlider();
    }

    private static void onEndTimeChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onStartTimeChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onPresentationTimeChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onVideoStartChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateToggleButton();
    }

    private static void onVideoStopChanged(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateToggleButton();
    }

    /**
     * Checks each group separately; a EventSetInterface holding VIDEO_START, START_TIME and END_TIME
     * posts exactly two tasks, one of each kind.
     */
    private static void onInit(EventSetInterface id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;

        if (id.hasInitState("VideoState.VIDEO_START") || id.hasInitState("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new VideoStateUpdateTask(panel));
        }

        if (id.hasInitState("VideoState.PRESENTATION_TIME") || id.hasInitState("TrimSettings.START_TIME") || id.hasInitState("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new TimeUpdateTask(panel));
        }
    }

    /**
     * The getters return the shared static maps themselves rather than copies.
     */
    @Override
    @NonNull
    public EventAccessor.Call getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, EventAccessor.Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    /**
     * Main-thread counterpart of the VIDEO_START and VIDEO_STOP callbacks for the init path.
     */
    static class VideoStateUpdateTask extends ThreadUtils.IdleTask {
        final VideoTrimToolPanel panel;

        VideoStateUpdateTask(VideoTrimToolPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.updateToggleButton();
        }
    }

    /**
     * Main-thread counterpart of the three time callbacks for the init path.
     */
    static class TimeUpdateTask extends ThreadUtils.IdleTask {
        final VideoTrimToolPanel panel;

        TimeUpdateTask(VideoTrimToolPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.updateTimeLabels();
        }
    }
}
