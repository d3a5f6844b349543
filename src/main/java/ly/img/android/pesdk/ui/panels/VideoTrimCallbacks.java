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

import events.CallbackProvider;
import events.ChunkTexture;

public class VideoTrimCallbacks implements CallbackProvider {
    private static final TreeMap<String, Callback> synchronyCalls;
    private static final TreeMap<String, Callback> mainThreadCalls;
    private static final TreeMap<String, Callback> workerThreadCalls;
    private static Callback initCall;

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

    private static void onSourceInfoChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.refreshSlider();
    }

    private static void onEndTimeChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onStartTimeChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onPresentationTimeChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateTimeLabels();
    }

    private static void onVideoStartChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateToggleButton();
    }

    private static void onVideoStopChanged(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;
        panel.updateToggleButton();
    }

    /**
     * Checks each group separately; a ChunkTexture holding VIDEO_START, START_TIME and END_TIME
     * posts exactly two tasks, one of each kind.
     */
    private static void onInit(ChunkTexture id, Object receiver, boolean dirtyClearCounter) {
        VideoTrimToolPanel panel = (VideoTrimToolPanel) receiver;

        if (id.contains("VideoState.VIDEO_START") || id.contains("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new VideoStateUpdateTask(panel));
        }

        if (id.contains("VideoState.PRESENTATION_TIME") || id.contains("TrimSettings.START_TIME") || id.contains("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new TimeUpdateTask(panel));
        }
    }

    /**
     * The getters return the shared static maps themselves rather than copies.
     */
    @Override
    @NonNull
    public Callback getInitCall() {
        return initCall;
    }

    @Override
    @NonNull
    public Map<String, Callback> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public Map<String, Callback> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, Callback> getWorkerThreadCalls() {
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
