package app;

import ly.img.android.R;

/**
 * Colours of the overlay shapes (layer.ui).
 */
public final class ColorRes {
    public static final int line = R.color.imgly_layer_ui_line;
    public static final int edge = R.color.imgly_layer_ui_edge;

    private ColorRes() {
    }
}
