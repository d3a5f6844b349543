/*
 * Horizontal flip changes are registered for synchronous dispatch and reach
 * onHorizontalFlipChanged with the TransformSettings model. World transformation changes are
 * registered in the main-thread map and reach onWorldTransformationChanged with the
 * EditorShowState model. The worker-thread map stays empty. During init the transformation is
 * posted to the main thread as a TransformChangeTask, matching where its regular handler is
 * registered, and the flip is applied inline.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;
import model.EventAccessor;

/**
 * Routes flip and transformation events to a FlipTransformTargetB. Every lambda casts the target,
 * so a target of any other type fails with ClassCastException.
 */
public class TransformFlipLayer implements EventAccessor {
  /**
   * These maps are static and shared, so every instance's getters return the same mutable TreeMap
   * objects.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls;
  private static final TreeMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP",
      (event, target, show) -> flipHorizontal(event, (FlipTransformTargetB) target, show));

    mainThreadCalls = new TreeMap<>();
    mainThreadCalls.put("EditorShowState.TRANSFORMATION",
      (event, target, show) -> onTransformationChanged(event, (FlipTransformTargetB) target, show));

    workerThreadCalls = new TreeMap<>();
    initCall = (event, target, show) -> dispatchInit(event, (FlipTransformTargetB) target, show);
  }

  private static void flipHorizontal(EventSetInterface event, FlipTransformTargetB target, boolean show) {
    target.onHorizontalFlipChanged(event.getStateModel(TransformSettings.class));
  }

  private static void onTransformationChanged(EventSetInterface event, FlipTransformTargetB target, boolean show) {
    target.onWorldTransformationChanged(event.getStateModel(EditorShowState.class));
  }

  /**
   * The flip is applied directly on the calling thread, without waiting for the
   * TransformChangeTask posted just before it.
   */
  private static void dispatchInit(EventSetInterface event, FlipTransformTargetB target, boolean show) {
    if (event.hasInitState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new TransformChangeTask(target, event));
    }

    // Same call as flipHorizontal, made directly rather than through the synchronous map.
    if (event.hasInitState("TransformSettings.HORIZONTAL_FLIP")) {
      target.onHorizontalFlipChanged(event.getStateModel(TransformSettings.class));
    }
  }

  @Override
  public
  @NonNull
  Call getInitCall() {
    return initCall;
  }

  @Override
  public
  @NonNull
  Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }


  @Override
  public
  @NonNull
  Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public
  @NonNull
  Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
