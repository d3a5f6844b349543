package uiresources;

import ly.img.android.R;

/**
 * Colour ids of the ui widgets.
 */
public final class ColorIds {
    public static final int ui_slider_bubble = R.color.imgly_slider_bubble;
    public static final int ui_slider_bubble_text = R.color.imgly_slider_bubble_text;

    private ColorIds() {
    }
}
