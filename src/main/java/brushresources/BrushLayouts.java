package brushresources;

import ly.img.android.R;

/**
 * Layouts of the brush tool.
 */
public final class BrushLayouts {
    public static final int toolPanel = R.layout.imgly_panel_tool_brush;

    private BrushLayouts() {
    }
}
