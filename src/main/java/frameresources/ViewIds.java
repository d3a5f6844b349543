package frameresources;

import ly.img.android.R;

/**
 * View ids of the frame option panel.
 */
public final class ViewIds {
    public static final int seekSlider = R.id.imgly_frame_seek_slider;
    public static final int quickOptionList = R.id.imgly_frame_quick_option_list;

    private ViewIds() {
    }
}
