/*
 * Layout resource ids for the list items, the confirm and info popups and the colour option panel,
 * gathered as constants so panels share one set of references.
 */
package common;

import ly.img.android.R;

/**
 * Layouts of the list items, popups and the colour option panel.
 */
public final class ItemDefaults {
    /**
     * Each field holds an R.layout id; camelCase and snake_case names both occur and are kept as
     * they stand.
     */
    public static final int defaultLayout = R.layout.imgly_ui_list_item;
    public static final int integerItem = R.layout.imgly_ui_list_item_integer;
    public static final int static_thumbnail_item = R.layout.imgly_ui_list_item_static_thumbnail;
    public static final int option_item = R.layout.imgly_ui_list_item_option;
    public static final int tool_item = R.layout.imgly_ui_list_item_tool;
    public static final int folder_item = R.layout.imgly_ui_list_item_folder;
    public static final int iconLayout = R.layout.imgly_ui_list_item_icon;
    public static final int toggleImageLayout = R.layout.imgly_ui_list_item_toggle_image;
    public static final int sliderLayout = R.layout.imgly_ui_list_item_slider;
    public static final int spaceFillLayout = R.layout.imgly_ui_list_item_space;
    public static final int ui_item_text = R.layout.imgly_ui_list_item_text;
    public static final int ui_popup_confirm = R.layout.imgly_ui_popup_confirm;
    public static final int ui_popup_info = R.layout.imgly_ui_popup_info;
    public static final int colorItem = R.layout.imgly_ui_list_item_color;
    public static final int colorOptionPanel = R.layout.imgly_ui_panel_color_option;
    public static final int separatorItem = R.layout.imgly_ui_list_item_separator;

    /**
     * The private constructor stops other classes from creating instances; only the static fields
     * are meant for use.
     */
    private ItemDefaults() {
    }
}
