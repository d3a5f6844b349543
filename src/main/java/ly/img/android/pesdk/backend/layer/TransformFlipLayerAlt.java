/*
 * Does the same flip and transformation routing as TransformFlipLayer for a FlipTransformTargetB,
 * and adds three text-layer keys whose handler ignores the event set and just calls invalidate on
 * the target. Flip and text-layer keys live in the synchronous map, the transformation change
 * lives in the main-thread map, and the worker-thread map stays empty. Init posts the
 * transformation to the main thread as a TransformChangeTaskAlt and applies the flip inline; the
 * text-layer keys get no init handling.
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

public class TransformFlipLayerAlt implements EventAccessor {
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls;
  private static final TreeMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP",
      (event, target, show) -> flipHorizontal(event, (FlipTransformTargetB) target, show));
    // The text layer redraws when its text, style, place or flips change.
    for (String change : new String[]{"TextLayerSettings.CONFIG", "TextLayerSettings.SpriteLayer.POSITION", "TextLayerSettings.SpriteLayer.FLIP"}) {
      // Each loop pass puts a fresh lambda under its own key, and since the keys differ none
      // replaces another, giving three entries that all call only invalidate.
      synchronyCalls.put(change, (event, target, show) -> ((FlipTransformTargetB) target).invalidate());
    }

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
   * A flag on any of the three text-layer keys causes no call here; only the transformation and
   * the horizontal flip are replayed.
   */
  private static void dispatchInit(EventSetInterface event, FlipTransformTargetB target, boolean show) {
    if (event.hasInitState("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new TransformChangeTaskAlt(target, event));
    }

    if (event.hasInitState("TransformSettings.HORIZONTAL_FLIP")) {
      target.onHorizontalFlipChanged(event.getStateModel(TransformSettings.class));
    }
  }

  @NonNull
  @Override
  public Call getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
