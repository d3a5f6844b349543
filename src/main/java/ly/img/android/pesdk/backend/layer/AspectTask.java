/*
 * Idle task that calls refreshEnabled on its crop overlay target when run.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class AspectTask extends ThreadUtils.IdleTask {
  final CropOverlayLayer target;

  AspectTask(CropOverlayLayer target) {
    this.target = target;
  }

  @Override
  public void run() {
    target.refreshEnabled();
  }
}
