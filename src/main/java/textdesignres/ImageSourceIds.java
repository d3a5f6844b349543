/*
 * Gives the drawable resource ids of the text design option thumbnails short names, so callers
 * refer to them through one holder. Each field copies the R.drawable id that has the same name
 * with an imgly_ui_ prefix. The class holds only constants, and its private constructor keeps it
 * from being instantiated.
 */
package textdesignres;

import ly.img.android.R;

/**
 * Thumbnails of the text design options.
 */
public final class ImageSourceIds {
    public static final int ic_option_obvilix_banner = R.drawable.imgly_ui_ic_option_obvilix_banner;
    public static final int ic_option_obvilix_blocks = R.drawable.imgly_ui_ic_option_obvilix_blocks;
    /**
     * The condensed and light variants of blocks have thumbnails of their own, separate from the
     * plain blocks one.
     */
    public static final int ic_option_obvilix_blockscondensed = R.drawable.imgly_ui_ic_option_obvilix_blockscondensed;
    public static final int ic_option_obvilix_blockslight = R.drawable.imgly_ui_ic_option_obvilix_blockslight;
    public static final int ic_option_obvilix_bold = R.drawable.imgly_ui_ic_option_obvilix_bold;
    public static final int ic_option_obvilix_bubble = R.drawable.imgly_ui_ic_option_obvilix_bubble;
    public static final int ic_option_obvilix_celebrate = R.drawable.imgly_ui_ic_option_obvilix_celebrate;
    /**
     * The simple celebrate option has a thumbnail of its own, apart from celebrate.
     */
    public static final int ic_option_obvilix_celebratesimple = R.drawable.imgly_ui_ic_option_obvilix_celebratesimple;
    public static final int ic_option_obvilix_color = R.drawable.imgly_ui_ic_option_obvilix_color;
    public static final int ic_option_obvilix_neon = R.drawable.imgly_ui_ic_option_obvilix_neon;
    public static final int ic_option_obvilix_outline = R.drawable.imgly_ui_ic_option_obvilix_outline;
    public static final int ic_option_obvilix_paper = R.drawable.imgly_ui_ic_option_obvilix_paper;
    public static final int ic_option_obvilix_retro = R.drawable.imgly_ui_ic_option_obvilix_retro;
    public static final int ic_option_obvilix_round = R.drawable.imgly_ui_ic_option_obvilix_round;
    public static final int ic_option_obvilix_shadow = R.drawable.imgly_ui_ic_option_obvilix_shadow;
    public static final int ic_option_obvilix_sticker = R.drawable.imgly_ui_ic_option_obvilix_sticker;
    public static final int ic_option_obvilix_stroke = R.drawable.imgly_ui_ic_option_obvilix_stroke;

    /**
     * Private, because the class serves only its static fields.
     */
    private ImageSourceIds() {
    }
}
