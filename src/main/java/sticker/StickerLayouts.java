package sticker;

import ly.img.android.R;

/**
 * Layouts of the sticker option items.
 */
public final class StickerLayouts {
    public static final int sticker_option_item = R.layout.imgly_ui_list_item_sticker_option;

    private StickerLayouts() {
    }
}
