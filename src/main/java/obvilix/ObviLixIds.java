/*
 * Gathers the Android string resource ids for the text design tool as static int constants: its
 * tool id and title, a legacy title, three option labels and the names of the individual designs.
 * Code passes them to getString or to a text setter.
 */
package obvilix;

import ly.img.android.R;

/**
 * Names of the text design tool.
 */
public final class ObviLixIds {
    /**
     * TOOL_ID points to a string resource, not a view id, so it is text to resolve and not a view
     * to look up.
     */
    public static final int TOOL_ID = R.string.imgly_ui_tool_text_design;
    public static final int TITLE = R.string.imgly_ui_title_text_design;

    // ptext: the text design panels
    public static final int LEGACY_TITLE = R.string.imgly_ui_title_text_design_legacy;
    public static final int option_animation = R.string.imgly_ui_text_design_option_animation;
    public static final int option_color = R.string.imgly_ui_text_design_option_color;
    public static final int option_invert = R.string.imgly_ui_text_design_option_invert;
    /**
     * Each text_design_* id names one design for display; these are resource ids, separate from
     * the IDENTIFIER strings the design classes carry.
     */
    public static final int text_design_banner = R.string.imgly_ui_text_design_banner;
    public static final int text_design_blocks = R.string.imgly_ui_text_design_blocks;
    public static final int text_design_blocks_condensed = R.string.imgly_ui_text_design_blocks_condensed;
    public static final int text_design_blocks_light = R.string.imgly_ui_text_design_blocks_light;
    public static final int text_design_bold = R.string.imgly_ui_text_design_bold;
    public static final int text_design_bubble = R.string.imgly_ui_text_design_bubble;
    public static final int text_design_celebrate = R.string.imgly_ui_text_design_celebrate;
    public static final int text_design_celebrate_simple = R.string.imgly_ui_text_design_celebrate_simple;
    public static final int text_design_neon = R.string.imgly_ui_text_design_neon;
    public static final int text_design_outline = R.string.imgly_ui_text_design_outline;
    public static final int text_design_paper = R.string.imgly_ui_text_design_paper;
    public static final int text_design_retro = R.string.imgly_ui_text_design_retro;
    public static final int text_design_round = R.string.imgly_ui_text_design_round;
    public static final int text_design_shadow = R.string.imgly_ui_text_design_shadow;
    public static final int text_design_sticker = R.string.imgly_ui_text_design_sticker;
    public static final int text_design_stroke = R.string.imgly_ui_text_design_stroke;

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private ObviLixIds() {
    }
}
