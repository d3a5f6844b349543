/*
 * Gives short names to the R.id values of the text tool's panel views; the private constructor
 * keeps the holder from being instantiated.
 */
package texttool;

import ly.img.android.R;

/**
 * Views of the text tool's panels.
 */
public final class PanelViewIds {
    public static final int textInput = R.id.imgly_text_input;
    public static final int panelContainer = R.id.imgly_text_panel_container;
    public static final int textContainer = R.id.imgly_text_container;
    public static final int expandView = R.id.imgly_text_font_expand_view;
    public static final int verticalList = R.id.imgly_text_font_vertical_list;

    private PanelViewIds() {
    }
}
