/*
 * Deferred task that, when run, calls updateTimeLabels on the panel it was built with.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

class TrimRefreshTask extends ThreadUtils.IdleTask {
    final VideoCompositionTrimToolPanel panel;

    TrimRefreshTask(VideoCompositionTrimToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateTimeLabels();
    }
}
