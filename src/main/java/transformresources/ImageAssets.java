package transformresources;

import ly.img.android.R;

/**
 * Images of the transform panel's two buttons: flip (start) and rotate (end).
 */
public final class ImageAssets {
    public static final int START = R.drawable.imgly_ui_transform_flip;
    public static final int END = R.drawable.imgly_ui_transform_rotate;

    private ImageAssets() {
    }
}
