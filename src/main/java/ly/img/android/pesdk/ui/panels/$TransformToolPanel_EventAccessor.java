/*
 * Maps three transform events to a TransformToolPanel on the main thread. An aspect change calls
 * scrollToSelectedItem, and a rotation change or horizontal flip calls updateSliderValue. Neither
 * call passes a state model, and the synchrony and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import model.EventAccessor;

/**
 * Routes transform changes to a TransformToolPanel: a new aspect selects its list item, a new
 * rotation or flip moves the slider.
 */
public class $TransformToolPanel_EventAccessor implements EventAccessor {
    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
    private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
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
        mainThreadCalls.put("TransformSettings.ASPECT", (h, o, lifecycle) -> ((TransformToolPanel) o).scrollToSelectedItem());
        // Rotation and horizontal flip share this one lambda, so both reach the slider through the
        // same updateSliderValue call.
        Call slider = (h, o, lifecycle) -> ((TransformToolPanel) o).updateSliderValue();
        mainThreadCalls.put("TransformSettings.ROTATION", slider);
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", slider);

        // The init call is empty, so the list scroll and the slider wait for the first aspect,
        // rotation or flip event after the panel registers.
        initCall = (h, o, lifecycle) -> { };
    }
}
