/*
 * String resource ids for the adjustment tool's id and title, held as constants in a class nobody
 * instantiates.
 */
package adjustment;

import ly.img.android.R;

/**
 * Names of the adjustment tool.
 */
public final class AdjustmentIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_adjustment;
    public static final int TITLE = R.string.imgly_ui_title_adjustment;

    private AdjustmentIds() {
    }
}
