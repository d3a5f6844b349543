/*
 * Gathers the layout view ids for the option list, colour picker, overlay, main toolbar and input
 * bar list, plus five parts of a confirm popup.
 */
package uiresources;

import ly.img.android.R;

/**
 * View ids of the panels and popups.
 */
public final class UiIds {
    public static final int optionList = R.id.imgly_ui_option_list;
    public static final int colorPicker = R.id.imgly_ui_color_picker;
    public static final int overlay = R.id.imgly_ui_overlay;
    public static final int main_toolbar = R.id.imgly_ui_main_toolbar;
    public static final int input_bar_list = R.id.imgly_ui_input_bar_list;
    /**
     * These five ids name the parts of the confirm popup, so its layout must declare each of them.
     */
    public static final int ui_popup_confirm_positive = R.id.imgly_ui_popup_positive;
    public static final int ui_popup_confirm_negative = R.id.imgly_ui_popup_negative;
    public static final int ui_popup_confirm_close = R.id.imgly_ui_popup_close;
    public static final int ui_popup_confirm_title = R.id.imgly_ui_popup_title;
    public static final int ui_popup_confirm_text = R.id.imgly_ui_popup_text;

    private UiIds() {
    }
}
