/*
 * Holds the overlay tool's string resource ids for its tool id and title.
 */
package overlay;

import ly.img.android.R;

/**
 * Names of the overlay tool.
 */
public final class OverlayIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_overlay;
    public static final int TITLE = R.string.imgly_ui_title_overlay;

    private OverlayIds() {
    }
}
