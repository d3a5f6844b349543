package videolibrary;

import ly.img.android.R;

/**
 * Views of the video library panel.
 */
public final class ViewIds {
    public static final int draggableExpandView = R.id.imgly_ui_video_library_expand_view;
    public static final int grid = R.id.imgly_ui_video_library_grid;

    private ViewIds() {
    }
}
