/*
 * Deferred task that, when run, looks up the HistoryState model in the captured event set and
 * passes it to the trim panel's onMenuChanged.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

import events.EventSetInterface;

class MenuChangedTask extends ThreadUtils.IdleTask {
    final VideoCompositionTrimToolPanel panel;
    final EventSetInterface texture;

    MenuChangedTask(VideoCompositionTrimToolPanel panel, EventSetInterface texture) {
        this.panel = panel;
        this.texture = texture;
    }

    @Override
    public void run() {
        // The state model is fetched at run time, not at construction, so it reflects the event
        // set as it is when the task runs.
        panel.onMenuChanged(texture.getStateModel(HistoryState.class));
    }
}
