/*
 * Holds the drawable ids of a list item's placeholder and default image as constants.
 */
package itemresources;

import ly.img.android.R;

/**
 * Images of the list items.
 */
public final class ImageResources {
    public static final int placeholder = R.drawable.imgly_ui_image_placeholder;
    public static final int defaultImage = R.drawable.imgly_ui_image_default;

    private ImageResources() {
    }
}
