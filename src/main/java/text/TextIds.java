/*
 * Gives string ids for the text tool, its panel titles, its default text and its option names
 * short names in this package.
 */
package text;

import ly.img.android.R;

/**
 * Names of the text tool and its options.
 */
public final class TextIds {
    public static final int toolName = R.string.imgly_ui_tool_text;
    public static final int TITLE = R.string.imgly_ui_title_text;
    public static final int COLOR_TITLE = R.string.imgly_ui_title_text_color;
    public static final int FONT_TITLE = R.string.imgly_ui_title_text_font;
    public static final int OPTIONS_TITLE = R.string.imgly_ui_title_text_options;
    /**
     * A string id, distinct from the drawable id with the same field name in IconResources.
     */
    public static final int addVideoClip = R.string.imgly_ui_add_video_clip;
    /**
     * The default text is a resource, so its wording is changed in the strings, not here.
     */
    public static final int defaultText = R.string.imgly_ui_default_text;
    /**
     * Option names 0 to 10 and 13 are here; 11 and 12 are in IdResources.
     */
    public static final int option_name_0 = R.string.imgly_ui_option_name_0;
    public static final int option_name_1 = R.string.imgly_ui_option_name_1;
    public static final int option_name_2 = R.string.imgly_ui_option_name_2;
    public static final int option_name_3 = R.string.imgly_ui_option_name_3;
    public static final int option_name_4 = R.string.imgly_ui_option_name_4;
    public static final int option_name_5 = R.string.imgly_ui_option_name_5;
    public static final int option_name_6 = R.string.imgly_ui_option_name_6;
    public static final int option_name_7 = R.string.imgly_ui_option_name_7;
    public static final int option_name_8 = R.string.imgly_ui_option_name_8;
    public static final int option_name_9 = R.string.imgly_ui_option_name_9;
    public static final int option_name_10 = R.string.imgly_ui_option_name_10;
    public static final int option_name_13 = R.string.imgly_ui_option_name_13;

    /**
     * Private and empty, so the class cannot be instantiated from outside.
     */
    private TextIds() {
    }
}
