/*
 * Names the view ids of the text design panels, each bound to an R.id value whose name carries an
 * imgly_text_design prefix.
 */
package textdesignres;

import ly.img.android.R;

/**
 * Views of the text design panels.
 */
public final class ViewIds {
    public static final int option_list = R.id.imgly_text_design_option_list;
    public static final int panelContainer = R.id.imgly_text_design_panel_container;
    public static final int panel_root = R.id.imgly_text_design_panel_root;
    public static final int quickOptionList = R.id.imgly_text_design_quick_option_list;
    public static final int spacer_view = R.id.imgly_text_design_spacer;
    public static final int style_list = R.id.imgly_text_design_style_list;
    public static final int textContainer = R.id.imgly_text_design_text_container;
    /**
     * textInput and text_input are two distinct ids; the second one points at the legacy input
     * view.
     */
    public static final int textInput = R.id.imgly_text_design_input;
    public static final int text_input = R.id.imgly_text_design_legacy_input;

    private ViewIds() {
    }
}
