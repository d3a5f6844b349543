package blendui;

import ly.img.android.R;

/**
 * Layouts of the blend mode items.
 */
public final class BlendModeLayouts {
    public static final int blendModeItem = R.layout.imgly_ui_list_item_blend_mode;

    private BlendModeLayouts() {
    }
}
