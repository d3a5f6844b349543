/*
 * Collects the view ids a trim panel looks up: three time labels, the trim slider and the play
 * toggle, each mapped to its layout id.
 */
package trim;

import ly.img.android.R;

/**
 * Views of the trim panels.
 */
public final class TrimViewIds {
    public static final int currentTime = R.id.imgly_ui_trim_current_time;
    public static final int totalTime = R.id.imgly_ui_trim_total_time;
    public static final int remainingTime = R.id.imgly_ui_trim_remaining_time;
    public static final int trimSlider = R.id.imgly_ui_trim_slider;
    public static final int playToggleButton = R.id.imgly_ui_trim_play_toggle;

    private TrimViewIds() {
    }
}
