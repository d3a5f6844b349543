/*
 * Gathers, as static constants, the layout resource ids of the list item types and of the frame,
 * adjust, video, text and sticker tool panels. The class has no instances. Field names mix styles
 * and are used as they stand; renaming one breaks every reference to it.
 */
package itemresources;

import ly.img.android.R;

/**
 * Layouts of the list, video, frame and section items.
 */
public final class LayoutIds {
    public static final int list = R.layout.imgly_ui_list_item_list;
    public static final int grid = R.layout.imgly_ui_list_item_grid;
    public static final int video = R.layout.imgly_ui_list_item_video;
    public static final int frame_item = R.layout.imgly_ui_list_item_frame;
    public static final int frame_none_item = R.layout.imgly_ui_list_item_frame_none;
    public static final int sectionLayout = R.layout.imgly_ui_list_item_section;
    public static final int imageSectionLayout = R.layout.imgly_ui_list_item_image_section;
    // pbrush: the frame and brush tool panels
    public static final int frameToolPanel = R.layout.imgly_panel_tool_frame;
    public static final int frameOptionToolPanel = R.layout.imgly_panel_tool_frame_option;

    // padjust: the adjust, filter, focus and transform panels
    public static final int panel_adjustment = R.layout.imgly_panel_tool_adjustment;
    public static final int filterToolPanel = R.layout.imgly_panel_tool_filter;
    public static final int focusToolPanel = R.layout.imgly_panel_tool_focus;
    /**
     * TRANSFORM_PANEL is the only upper-case name here, so refer to it exactly so.
     */
    public static final int TRANSFORM_PANEL = R.layout.imgly_panel_tool_transform;
    // pvideo: the video panels
    public static final int videoTrimPanel = R.layout.imgly_panel_tool_trim;
    public static final int compositionToolPanel = R.layout.imgly_panel_tool_composition;
    public static final int compositionTrimToolPanel = R.layout.imgly_panel_tool_composition_trim;
    public static final int videoLibrary = R.layout.imgly_panel_tool_video_library;
    public static final int audioGallery = R.layout.imgly_panel_tool_audio_gallery;
    public static final int spriteDurationPanel = R.layout.imgly_panel_tool_sprite_duration;

    // ptext: the text and text design panels
    public static final int textToolPanel = R.layout.imgly_panel_tool_text;
    public static final int textFontOptionToolPanel = R.layout.imgly_panel_tool_text_font;
    /**
     * obviLixToolPanel points at the text design panel layout, and obviLixPanel points at its
     * options layout.
     */
    public static final int obviLixToolPanel = R.layout.imgly_panel_tool_text_design;
    public static final int obviLixPanel = R.layout.imgly_panel_tool_text_design_options;
    /**
     * The legacy text design panel and its options have their own layouts, separate from the
     * current ones above.
     */
    public static final int ui_text_design_legacy = R.layout.imgly_panel_tool_text_design_legacy;
    public static final int ui_text_design_legacy_option = R.layout.imgly_panel_tool_text_design_legacy_options;

    // psticker: the sticker panels
    public static final int stickerToolPanel = R.layout.imgly_panel_tool_sticker;
    public static final int stickerOptionToolPanel = R.layout.imgly_panel_tool_sticker_options;

    /**
     * The private constructor allows no instances from outside, so the class serves only as a
     * holder of constants.
     */
    private LayoutIds() {
    }
}
