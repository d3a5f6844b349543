/*
 * View ids of the composition panel's quick option list and trim slider, taken from the library's
 * R.
 */
package composition;

import ly.img.android.R;

/**
 * Views of the composition panels.
 */
public final class CompositionIds {
    public static final int quickOptionList = R.id.imgly_ui_composition_quick_options;
    public static final int trimSlider = R.id.imgly_ui_trim_slider;

    private CompositionIds() {
    }
}
