package obvilix;

import ly.img.android.R;

/**
 * Names of the text design tool.
 */
public final class ObviLixIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_text_design;
    public static final int TITLE = R.string.imgly_ui_title_text_design;

    private ObviLixIds() {
    }
}
