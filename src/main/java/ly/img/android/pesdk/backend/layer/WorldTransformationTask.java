/*
 * An idle task that, when run, reads the EditorShowState from the stored event set and passes it
 * to the stored brush layer's world transformation handler.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;

class WorldTransformationTask extends ThreadUtils.IdleTask {
    final BrushLayer brushLayer;
    final EventSetInterface event;

    WorldTransformationTask(BrushLayer brushLayer, EventSetInterface event) {
        this.brushLayer = brushLayer;
        this.event = event;
    }

    @Override
    public void run() {
        EditorShowState showState = event.getStateModel(EditorShowState.class);
        brushLayer.onWorldTransformationChanged(showState);
    }
}
