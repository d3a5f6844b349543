/*
 * Gives the layout ids of the sticker list's add item and folder item short names in this package.
 */
package stickerui;

import ly.img.android.R;

/**
 * Layouts of the sticker list items.
 */
public final class ListLayouts {
    public static final int addPersonalStickerItem = R.layout.imgly_ui_list_item_add_sticker;
    public static final int folderItem = R.layout.imgly_ui_list_item_sticker_folder;

    private ListLayouts() {
    }
}
