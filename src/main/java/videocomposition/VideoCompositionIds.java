/*
 * Holds the string resource ids that name and title the video composition tool, and cannot be
 * instantiated.
 */
package videocomposition;

import ly.img.android.R;

/**
 * Names of the video composition tool.
 */
public final class VideoCompositionIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_composition;
    public static final int TITLE = R.string.imgly_ui_title_composition;

    private VideoCompositionIds() {
    }
}
