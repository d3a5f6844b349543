package icons;

import ly.img.android.R;

/**
 * Icons of the focus overlay's handles.
 */
public final class IconIds {
    public static final int ROTATE = R.drawable.imgly_icon_focus_rotate;
    public static final int HANDLE = R.drawable.imgly_icon_focus_handle;

    private IconIds() {
    }
}
