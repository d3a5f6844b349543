/*
 * Idle task that calls invalidateView on its crop overlay target when run.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class RotationTask extends ThreadUtils.IdleTask {
  final CropOverlayLayer target;

  RotationTask(CropOverlayLayer target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.invalidateView();
  }
}
