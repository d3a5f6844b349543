package frame;

import ly.img.android.R;

/**
 * Names of the frame tool.
 */
public final class FrameIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_frame;
    public static final int TITLE = R.string.imgly_ui_title_frame;

    private FrameIds() {
    }
}
