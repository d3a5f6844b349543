package text;

import ly.img.android.R;

/**
 * Icons of the text options.
 */
public final class TextDrawables {
    public static final int action_icon_2 = R.drawable.imgly_ui_action_icon_2;

    private TextDrawables() {
    }
}
