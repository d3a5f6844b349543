/*
 * String resource ids for the brush tool: its tool id, its titles and the labels of its quick
 * options, fixed when the class loads.
 */
package brush;

import ly.img.android.R;

/**
 * Names of the brush tool.
 */
public final class BrushIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_brush;
    public static final int TITLE = R.string.imgly_ui_title_brush;
    public static final int COLOR_TITLE = R.string.imgly_ui_title_brush_color;
    public static final int title_delete = R.string.imgly_ui_brush_option_delete;
    public static final int title_to_front = R.string.imgly_ui_brush_option_reset;
    public static final int title_brush = R.string.imgly_ui_brush_option_size;
    public static final int title_laser = R.string.imgly_ui_brush_option_hardness;

    /**
     * The private constructor keeps other classes from creating instances; only the constants are
     * used.
     */
    private BrushIds() {
    }
}
