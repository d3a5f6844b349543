/*
 * String resource ids of the filter tool's name and of its panel title.
 */
package filter;

import ly.img.android.R;

/**
 * Names of the filter tool.
 */
public final class FilterIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_filter;
    public static final int TITLE = R.string.imgly_ui_title_filter;

    private FilterIds() {
    }
}
