/*
 * String resource ids of the frame tool: its name, its panel title, a replacement title and the
 * labels of four frame options. Each constant holds the id of the resource that is named beside
 * it.
 */
package frame;

import ly.img.android.R;

/**
 * Names of the frame tool.
 */
public final class FrameIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_frame;
    public static final int TITLE = R.string.imgly_ui_title_frame;
    public static final int FRAME_REPLACEMENT_TITLE = R.string.imgly_frame_title_replacement;
    public static final int FRAME_KEY = R.string.imgly_frame_option_reset;
    public static final int USER_RADIUS_KEY = R.string.imgly_frame_option_replace;
    public static final int USER_COLOR_KEY = R.string.imgly_frame_option_width;
    public static final int USER_BLURRINESS_KEY = R.string.imgly_frame_option_opacity;

    private FrameIds() {
    }
}
