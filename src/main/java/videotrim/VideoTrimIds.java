package videotrim;

import ly.img.android.R;

/**
 * Names of the video trim tool.
 */
public final class VideoTrimIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_trim;
    public static final int TITLE = R.string.imgly_ui_title_trim;

    private VideoTrimIds() {
    }
}
