package sectionresources;

import ly.img.android.R;

/**
 * Images of the item list sections.
 */
public final class DrawableIds {
    public static final int sectionIcon = R.drawable.imgly_ui_section_icon;

    private DrawableIds() {
    }
}
