/*
 * Binds editor events to a CropOverlayLayer: each key in the static maps is an event name, and
 * each value is a Call that casts its target to CropOverlayLayer and invokes one refresh method.
 * The transformation change is registered for synchronous dispatch, while aspect and rotation are
 * registered in the main-thread map, and the worker-thread map stays empty. The init call replays
 * whichever of these three states are flagged, posting the aspect and rotation work as AspectTask
 * and RotationTask through ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;
import model.EventAccessor;

public class AspectRotationLayer implements EventAccessor {
  /**
   * All maps are static, so every instance returns the same mutable TreeMap objects; a key added
   * through any getter changes the map for all of them.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls;
  private static final TreeMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    synchronyCalls.put("EditorShowState.TRANSFORMATION",
      (event, target, show) -> onTransformation(event, (CropOverlayLayer) target, show));

    mainThreadCalls = new TreeMap<>();
    mainThreadCalls.put("TransformSettings.ASPECT",
      (event, target, show) -> onAspect(event, (CropOverlayLayer) target, show));
    mainThreadCalls.put("TransformSettings.ROTATION",
      (event, target, show) -> onRotation(event, (CropOverlayLayer) target, show));

    workerThreadCalls = new TreeMap<>();
    initCall = (event, target, show) -> dispatchInit(event, (CropOverlayLayer) target, show);
  }

  private static void onTransformation(EventSetInterface event, CropOverlayLayer target, boolean show) {
    target.onShowStateChanged(event.getStateModel(EditorShowState.class));
  }

  private static void onAspect(EventSetInterface event, CropOverlayLayer target, boolean show) {
    target.refreshEnabled();
  }

  private static void onRotation(EventSetInterface event, CropOverlayLayer target, boolean show) {
    target.invalidateView();
  }

  /**
   * Applies the transformation inline but hands aspect and rotation to the main thread, so with
   * all three flagged onShowStateChanged runs before refreshEnabled and invalidateView.
   */
  private static void dispatchInit(EventSetInterface event, CropOverlayLayer target, boolean show) {
    if (event.hasInitState("EditorShowState.TRANSFORMATION")) {
      target.onShowStateChanged(event.getStateModel(EditorShowState.class));
    }
    if (event.hasInitState("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new AspectTask(target));
    }
    if (event.hasInitState("TransformSettings.ROTATION")) {
      ThreadUtils.runOnMainThread(new RotationTask(target));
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
