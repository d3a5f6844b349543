package fl;

import ly.img.android.R;

/**
 * Images of the brush options.
 */
public final class ImageIds {
    public static final int pesdk_ic_laser = R.drawable.imgly_ui_pesdk_ic_laser;

    private ImageIds() {
    }
}
