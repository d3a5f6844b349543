/*
 * Gives the sticker tool's string ids short names in this package.
 */
package sticker;

import ly.img.android.R;

/**
 * Names of the sticker tool and its panels.
 */
public final class StickerIds {
    public static final int toolName = R.string.imgly_ui_tool_sticker;
    public static final int SELECTION_TITLE = R.string.imgly_ui_title_sticker_selection;
    public static final int OPTIONS_TITLE = R.string.imgly_ui_title_sticker_options;
    public static final int INK_COLOR_TITLE = R.string.imgly_ui_title_sticker_color;
    /**
     * This label is a string resource, while IconResources.addPersonalSticker is the drawable of
     * the same item.
     */
    public static final int addPersonalStickerLabel = R.string.imgly_ui_add_personal_sticker;

    private StickerIds() {
    }
}
