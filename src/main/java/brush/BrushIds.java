package brush;

import ly.img.android.R;

/**
 * Names of the brush tool.
 */
public final class BrushIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_brush;
    public static final int TITLE = R.string.imgly_ui_title_brush;

    private BrushIds() {
    }
}
