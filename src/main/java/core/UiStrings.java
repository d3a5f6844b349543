/*
 * String resource ids of the messages for a missing video picker and for an unsupported video.
 */
package core;

import ly.img.android.R;

/**
 * Messages of the clip pickers.
 */
public final class UiStrings {
    public static final int noVideoPicker = R.string.imgly_ui_no_video_picker;
    public static final int unsupportedVideo = R.string.imgly_ui_unsupported_video;

    private UiStrings() {
    }
}
