/*
 * Gives the layout ids for font list items and font preview items short names in this package.
 */
package text;

import ly.img.android.R;

/**
 * Layouts of the font items.
 */
public final class FontLayouts {
    public static final int font_item = R.layout.imgly_ui_list_item_font;
    public static final int font_preview_item = R.layout.imgly_ui_list_item_font_preview;

    private FontLayouts() {
    }
}
