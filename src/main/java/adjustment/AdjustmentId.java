package adjustment;

import ly.img.android.R;

/**
 * View ids of the adjustment panel.
 */
public final class AdjustmentId {
    public static final int quick_option_list = R.id.imgly_ui_quick_option_list;
    public static final int seek_slider = R.id.imgly_ui_seek_slider;

    private AdjustmentId() {
    }
}
