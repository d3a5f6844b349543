/*
 * String resource ids of the focus tool's name and panel title and of each focus mode's label;
 * each mode constant has the same field name as its icon in FocusIcons, so one name finds both.
 */
package focus;

import ly.img.android.R;

/**
 * Names of the focus tool and its modes.
 */
public final class FocusIds {
    public static final int toolName = R.string.imgly_ui_tool_focus;
    public static final int TITLE = R.string.imgly_ui_title_focus;
    public static final int focus_no_focus = R.string.imgly_ui_focus_no_focus;
    public static final int focus_radial = R.string.imgly_ui_focus_radial;
    public static final int focus_mirrored = R.string.imgly_ui_focus_mirrored;
    public static final int focus_linear = R.string.imgly_ui_focus_linear;
    public static final int focus_gaussian = R.string.imgly_ui_focus_gaussian;

    private FocusIds() {
    }
}
