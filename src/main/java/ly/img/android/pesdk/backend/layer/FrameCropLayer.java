/*
 * Routes frame, crop and export events to a FrameLayer, all of them registered for synchronous
 * dispatch; the main-thread and worker-thread maps stay empty. Each handler ends in refreshRender,
 * reloadFrame or both: opacity, aspect and crop translation only re-render, while frame config,
 * frame scale and export completion reload the frame. The init call checks the same seven keys and
 * calls each method at most once, however many of its keys are flagged.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import events.EventSetInterface;
import model.EventAccessor;

public class FrameCropLayer implements EventAccessor {
  /**
   * Shared by every instance; the getters hand out these same TreeMap objects rather than copies.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls;
  private static final TreeMap<String, Call> workerThreadCalls;
  private static Call initCall;

  static {
    synchronyCalls.put("EditorSaveState.EXPORT_DONE",
      (event, target, show) -> onExportDone(event, (FrameLayer) target, show));
    synchronyCalls.put("FrameSettings.FRAME_CONFIG",
      (event, target, show) -> onFrameConfig(event, (FrameLayer) target, show));
    synchronyCalls.put("FrameSettings.FRAME_OPACITY",
      (event, target, show) -> onFrameOpacity(event, (FrameLayer) target, show));
    synchronyCalls.put("FrameSettings.FRAME_SCALE",
      (event, target, show) -> onFrameScale(event, (FrameLayer) target, show));
    synchronyCalls.put("TransformSettings.ASPECT",
      (event, target, show) -> onAspect(event, (FrameLayer) target, show));
    synchronyCalls.put("TransformSettings.CROP_RECT",
      (event, target, show) -> onCropRect(event, (FrameLayer) target, show));
    synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE",
      (event, target, show) -> onCropRectTranslate(event, (FrameLayer) target, show));

    mainThreadCalls = new TreeMap<>();
    workerThreadCalls = new TreeMap<>();
    // The init lambda casts to FrameLayer, so any other target type throws ClassCastException
    // before dispatchInit runs.
    initCall = (event, target, show) -> dispatchInit(event, (FrameLayer) target, show);
  }

  private static void onExportDone(EventSetInterface event, FrameLayer target, boolean show) {
    target.reloadFrame();
  }

  private static void onFrameConfig(EventSetInterface event, FrameLayer target, boolean show) {
    target.reloadFrame();
  }

  private static void onFrameOpacity(EventSetInterface event, FrameLayer target, boolean show) {
    target.refreshRender();
  }

  private static void onFrameScale(EventSetInterface event, FrameLayer target, boolean show) {
    target.reloadFrame();
  }

  private static void onAspect(EventSetInterface event, FrameLayer target, boolean show) {
    target.refreshRender();
  }

  /**
   * A new crop rectangle needs both steps, the render refresh first and then the frame reload.
   */
  private static void onCropRect(EventSetInterface event, FrameLayer target, boolean show) {
    target.refreshRender();
    target.reloadFrame();
  }

  private static void onCropRectTranslate(EventSetInterface event, FrameLayer target, boolean show) {
    target.refreshRender();
  }


  /**
   * Example: flags FRAME_OPACITY and FRAME_SCALE give one refreshRender and then one reloadFrame;
   * CROP_RECT alone satisfies both conditions and gives the same pair, in the same order as
   * onCropRect.
   */
  private static void dispatchInit(EventSetInterface event, FrameLayer target, boolean show) {
    if (event.hasInitState("TransformSettings.ASPECT") || event.hasInitState("TransformSettings.CROP_RECT") || event.hasInitState("TransformSettings.CROP_RECT_TRANSLATE") ||
      event.hasInitState("FrameSettings.FRAME_OPACITY")) {
      target.refreshRender();
    }
    if (event.hasInitState("FrameSettings.FRAME_SCALE") || event.hasInitState("FrameSettings.FRAME_CONFIG") ||
      event.hasInitState("TransformSettings.CROP_RECT") || event.hasInitState("EditorSaveState.EXPORT_DONE")) {
      target.reloadFrame();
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
