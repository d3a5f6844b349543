/*
 * Holds the string resource ids the transform tool uses as its identifier and its title.
 */
package transform;

import ly.img.android.R;

/**
 * Names of the transform tool.
 */
public final class TransformIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_transform;
    public static final int TITLE = R.string.imgly_ui_title_transform;

    private TransformIds() {
    }
}
