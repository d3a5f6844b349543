/*
 * Constants for the view ids of the brush panel's slider, preview, preview container and quick
 * option list.
 */
package brushresources;

import ly.img.android.R;

/**
 * View ids of the brush tool panel.
 */
public final class BrushViewIds {
    public static final int seekSlider = R.id.imgly_brush_seek_slider;
    public static final int previewContainer = R.id.imgly_brush_preview_container;
    public static final int brushPreview = R.id.imgly_brush_preview;
    public static final int quickOptionList = R.id.imgly_brush_quick_option_list;

    /**
     * Private so the class stays a holder of constants.
     */
    private BrushViewIds() {
    }
}
