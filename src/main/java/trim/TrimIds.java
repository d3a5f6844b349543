/*
 * Holds the string resource ids for the trim panels' current, total and remaining time labels, one
 * constant per label.
 */
package trim;

import ly.img.android.R;

/**
 * Texts of the trim panels' time labels.
 */
public final class TrimIds {
    public static final int currentTimeFormat = R.string.imgly_ui_trim_current_time;
    public static final int totalTimeFormat = R.string.imgly_ui_trim_total_time;
    public static final int remainingTimeFormat = R.string.imgly_ui_trim_remaining_time;

    private TrimIds() {
    }
}
