/*
 * Routes overlay settings and export events to an OverlayLayer, each one through the synchronous
 * map; the main-thread and worker-thread maps stay empty. Blend mode and intensity changes only
 * call render, while backdrop changes, state reverts and export completion call
 * resetOverlayBitmap. The init call groups the same five keys into these two outcomes and calls
 * each at most once.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.EventSetInterface;
import model.EventAccessor;

public class OverlayBlendLayer implements EventAccessor {
  /**
   * Static and shared: every OverlayBlendLayer returns these same map instances from its getters.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls;
  private static final TreeMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    synchronyCalls.put("EditorSaveState.EXPORT_DONE",
      (event, target, show) -> onExportDone(event, (OverlayLayer) target, show));
    synchronyCalls.put("OverlaySettings.BACKDROP",
      (event, target, show) -> onBackdrop(event, (OverlayLayer) target, show));
    synchronyCalls.put("OverlaySettings.BLEND_MODE",
      (event, target, show) -> onBlendMode(event, (OverlayLayer) target, show));
    synchronyCalls.put("OverlaySettings.INTENSITY",
      (event, target, show) -> onIntensity(event, (OverlayLayer) target, show));
    synchronyCalls.put("OverlaySettings.STATE_REVERTED",
      (event, target, show) -> onStateReverted(event, (OverlayLayer) target, show));

    mainThreadCalls = new TreeMap<>();
    workerThreadCalls = new TreeMap<>();
    // The cast to OverlayLayer happens inside the lambda, so a wrong target type fails only when
    // the init call is invoked.
    initCall = (event, target, show) -> dispatchInit(event, (OverlayLayer) target, show);
  }

  private static void onExportDone(EventSetInterface event, OverlayLayer target, boolean show) {
    target.resetOverlayBitmap();
  }

  private static void onBackdrop(EventSetInterface event, OverlayLayer target, boolean show) {
    target.resetOverlayBitmap();
  }

  private static void onBlendMode(EventSetInterface event, OverlayLayer target, boolean show) {
    target.render();
  }

  private static void onIntensity(EventSetInterface event, OverlayLayer target, boolean show) {
    target.render();
  }

  private static void onStateReverted(EventSetInterface event, OverlayLayer target, boolean show) {
    target.resetOverlayBitmap();
  }

  /**
   * render comes before resetOverlayBitmap when both groups are flagged. For example, INTENSITY
   * plus EXPORT_DONE yields one render followed by one resetOverlayBitmap, while BLEND_MODE plus
   * INTENSITY still yields a single render.
   */
  private static void dispatchInit(EventSetInterface event, OverlayLayer target, boolean show) {
    if (event.hasInitState("OverlaySettings.INTENSITY") || event.hasInitState("OverlaySettings.BLEND_MODE")) {
      target.render();
    }
    if (event.hasInitState("OverlaySettings.STATE_REVERTED") || event.hasInitState("OverlaySettings.BACKDROP") ||
      event.hasInitState("EditorSaveState.EXPORT_DONE")) {
      target.resetOverlayBitmap();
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
