/*
 * Drawable resource ids of the icons for the focus modes: none, radial, mirrored, linear and
 * gaussian, one constant per mode, named like the matching label constants in FocusIds.
 */
package focus;

import ly.img.android.R;

/**
 * Icons of the focus modes.
 */
public final class FocusIcons {
    public static final int focus_no_focus = R.drawable.imgly_ui_icon_focus_no_focus;
    public static final int focus_radial = R.drawable.imgly_ui_icon_focus_radial;
    public static final int focus_mirrored = R.drawable.imgly_ui_icon_focus_mirrored;
    public static final int focus_linear = R.drawable.imgly_ui_icon_focus_linear;
    public static final int focus_gaussian = R.drawable.imgly_ui_icon_focus_gaussian;

    private FocusIcons() {
    }
}
