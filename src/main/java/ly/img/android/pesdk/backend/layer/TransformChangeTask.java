/*
 * Idle task that reads EditorShowState from its stored event set at run time, not at construction,
 * and passes it to the target's onWorldTransformationChanged.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;

class TransformChangeTask extends ThreadUtils.IdleTask {
  final FlipTransformTargetB target;
  final EventSetInterface event;

  TransformChangeTask(FlipTransformTargetB target, EventSetInterface event) {
    this.target = target;
    this.event = event;
  }

  @Override
  public void run() {
    target.onWorldTransformationChanged(event.getStateModel(EditorShowState.class));
  }
}
