/*
 * Layout resource ids of a filter list item and of an item inside a filter folder.
 */
package filter;

import ly.img.android.R;

/**
 * Layouts of the filter items.
 */
public final class FilterLayouts {
    public static final int filter_item = R.layout.imgly_ui_list_item_filter;
    public static final int filter_folder_subitem = R.layout.imgly_ui_list_item_filter_subitem;

    private FilterLayouts() {
    }
}
