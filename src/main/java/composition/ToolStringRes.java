package composition;

import ly.img.android.R;

/**
 * Names of the composition tool.
 */
public final class ToolStringRes {
    public static final int TITLE = R.string.imgly_ui_title_composition;

    private ToolStringRes() {
    }
}
