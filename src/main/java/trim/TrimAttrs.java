package trim;

import ly.img.android.R;

/**
 * Theme attributes of the trim slider.
 */
public final class TrimAttrs {
    public static final int imgly_ui_trim_use_video_height = R.attr.imgly_ui_trim_use_video_height;

    private TrimAttrs() {
    }
}
