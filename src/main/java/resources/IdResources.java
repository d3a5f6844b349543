/*
 * Gives string ids of item names short names in this package. Each field holds one R.string id, so
 * the text itself lives in the string resources.
 */
package resources;

import ly.img.android.R;

/**
 * Names of the items: colours and quick options.
 */
public final class IdResources {
    public static final int bgRemovalLabel = R.string.imgly_ui_bg_removal;
    public static final int mediaControlLabel = R.string.imgly_ui_media_control;
    public static final int color_separator = R.string.imgly_ui_color_separator;
    public static final int quickOptionTitle = R.string.imgly_ui_quick_option;
    public static final int title_composition_option = R.string.imgly_ui_composition_option;
    /**
     * Option names 11 and 12 sit here; the other numbered option names are in TextIds, so a lookup
     * by number must check both classes.
     */
    public static final int option_name_11 = R.string.imgly_ui_option_name_11;
    public static final int option_name_12 = R.string.imgly_ui_option_name_12;
    /**
     * Colour names are listed alphabetically, each mapped to the imgly_ui_color_ string of the
     * same word.
     */
    public static final int color_aqua = R.string.imgly_ui_color_aqua;
    public static final int color_black = R.string.imgly_ui_color_black;
    public static final int color_blue = R.string.imgly_ui_color_blue;
    public static final int color_gold = R.string.imgly_ui_color_gold;
    public static final int color_gray = R.string.imgly_ui_color_gray;
    public static final int color_green = R.string.imgly_ui_color_green;
    public static final int color_light_blue = R.string.imgly_ui_color_light_blue;
    public static final int color_lime = R.string.imgly_ui_color_lime;
    public static final int color_orange = R.string.imgly_ui_color_orange;
    public static final int color_orchid = R.string.imgly_ui_color_orchid;
    public static final int color_pink = R.string.imgly_ui_color_pink;
    public static final int color_purple = R.string.imgly_ui_color_purple;
    public static final int color_red = R.string.imgly_ui_color_red;
    public static final int color_violet = R.string.imgly_ui_color_violet;
    public static final int color_white = R.string.imgly_ui_color_white;
    public static final int color_yellow = R.string.imgly_ui_color_yellow;

    /**
     * Private and empty, so the class is only a holder of constants.
     */
    private IdResources() {
    }
}
