/*
 * Gives the library's popup view ids short names in this package, for code that refers to them.
 */
package popupresources;

import ly.img.android.R;

/**
 * Ids of the popup views.
 */
public final class PopupIds {
    public static final int ui_popup_confirm = R.id.imgly_ui_popup_confirm;
    public static final int ui_popup_info = R.id.imgly_ui_popup_info;

    private PopupIds() {
    }
}
