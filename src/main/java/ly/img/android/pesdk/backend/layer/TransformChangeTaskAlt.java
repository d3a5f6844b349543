/*
 * Idle task that, when run, fetches EditorShowState from the stored event set chunk and hands it
 * to the target's onWorldTransformationChanged; TransformFlipLayerAlt posts it.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;

class TransformChangeTaskAlt extends ThreadUtils.IdleTask {
  final FlipTransformTargetB target;
  final EventSetInterface chunk;

  TransformChangeTaskAlt(FlipTransformTargetB target, EventSetInterface chunk) {
    this.target = target;
    this.chunk = chunk;
  }

  @Override
  public void run() {
    target.onWorldTransformationChanged(chunk.getStateModel(EditorShowState.class));
  }
}
