package overlayui;

import ly.img.android.R;

/**
 * Layouts of the overlay tool.
 */
public final class OverlayLayouts {
    public static final int toolPanel = R.layout.imgly_panel_tool_overlay;

    private OverlayLayouts() {
    }
}
