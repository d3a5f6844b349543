/*
 * Maps the slider and the start and end image views of the transform panel to their layout view
 * ids.
 */
package transformresources;

import ly.img.android.R;

/**
 * View ids of the transform panel.
 */
public final class ToolIds {
    public static final int SLIDER = R.id.imgly_ui_transform_slider;
    public static final int START_IMAGE = R.id.imgly_ui_transform_start_image;
    public static final int END_IMAGE = R.id.imgly_ui_transform_end_image;

    private ToolIds() {
    }
}
