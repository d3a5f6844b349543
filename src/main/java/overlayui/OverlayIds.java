package overlayui;

import ly.img.android.R;

/**
 * View ids of the overlay tool panel.
 */
public final class OverlayIds {
    public static final int topView = R.id.imgly_overlay_top_view;
    public static final int seekSlider = R.id.imgly_overlay_seek_slider;
    public static final int blendModeList = R.id.imgly_overlay_blend_mode_list;

    private OverlayIds() {
    }
}
