/*
 * Gives drawable ids of the library's icons short names in this package. Each field holds the id
 * of one drawable, so renaming a field changes only the code side, not the resource. The fields
 * carry no logic and create nothing.
 */
package resources;

import ly.img.android.R;

/**
 * Icons of the items, tools and options.
 */
public final class IconResources {
    /**
     * Numbered fields sort as text, so 13 comes before 6; the number is copied from the resource
     * name.
     */
    public static final int action_icon_13 = R.drawable.imgly_ui_action_icon_13;
    public static final int action_icon_6 = R.drawable.imgly_ui_action_icon_6;
    public static final int action_icon_7 = R.drawable.imgly_ui_action_icon_7;
    public static final int action_icon_8 = R.drawable.imgly_ui_action_icon_8;
    /**
     * Camel-case fields map to the snake-case resource of the same words behind the imgly_ui_
     * prefix, as addPersonalSticker maps to imgly_ui_add_personal_sticker.
     */
    public static final int addPersonalSticker = R.drawable.imgly_ui_add_personal_sticker;
    public static final int addVideoClip = R.drawable.imgly_ui_add_video_clip;
    public static final int adjustmentToolIcon = R.drawable.imgly_ui_adjustment_tool_icon;
    public static final int audioToolIcon = R.drawable.imgly_ui_audio_tool_icon;
    public static final int bgRemovalIcon = R.drawable.imgly_ui_bg_removal_icon;
    public static final int brushToolIcon = R.drawable.imgly_ui_brush_tool_icon;
    public static final int compositionToolIcon = R.drawable.imgly_ui_composition_tool_icon;
    public static final int filterToolIcon = R.drawable.imgly_ui_filter_tool_icon;
    public static final int focusToolIcon = R.drawable.imgly_ui_focus_tool_icon;
    public static final int frameBlurrinessIcon = R.drawable.imgly_ui_frame_blurriness_icon;
    public static final int frameColorIcon = R.drawable.imgly_ui_frame_color_icon;
    public static final int frameRadiusIcon = R.drawable.imgly_ui_frame_radius_icon;
    public static final int frameToolIcon = R.drawable.imgly_ui_frame_tool_icon;
    /**
     * Fields starting with ic_ keep the resource's own snake-case form after the prefix.
     */
    public static final int ic_animation = R.drawable.imgly_ui_ic_animation;
    public static final int ic_invert = R.drawable.imgly_ui_ic_invert;
    public static final int ic_toggle_option_four = R.drawable.imgly_ui_ic_toggle_option_four;
    public static final int ic_toggle_option_three = R.drawable.imgly_ui_ic_toggle_option_three;
    /**
     * These three point at drawables named without the ui part, so the field name equals the
     * resource name.
     */
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
    public static final int muteUnmuteIcon = R.drawable.imgly_ui_mute_unmute_icon;
    public static final int obviLixToolIcon = R.drawable.imgly_ui_obvi_lix_tool_icon;
    /**
     * Option icons follow the same text order, with 10 between 1 and 6, and a separate default
     * icon comes last.
     */
    public static final int option_icon_0 = R.drawable.imgly_ui_option_icon_0;
    public static final int option_icon_1 = R.drawable.imgly_ui_option_icon_1;
    public static final int option_icon_10 = R.drawable.imgly_ui_option_icon_10;
    public static final int option_icon_6 = R.drawable.imgly_ui_option_icon_6;
    public static final int option_icon_7 = R.drawable.imgly_ui_option_icon_7;
    public static final int option_icon_9 = R.drawable.imgly_ui_option_icon_9;
    public static final int option_icon_default = R.drawable.imgly_ui_option_icon_default;
    public static final int overlayToolIcon = R.drawable.imgly_ui_overlay_tool_icon;
    /**
     * The pesdk_ fields also keep the resource's snake-case form after the prefix.
     */
    public static final int pesdk_brush_icon = R.drawable.imgly_ui_pesdk_brush_icon;
    public static final int pesdk_icon_hardness = R.drawable.imgly_ui_pesdk_icon_hardness;
    public static final int pesdk_icon_size = R.drawable.imgly_ui_pesdk_icon_size;
    public static final int playPauseOptionIcon = R.drawable.imgly_ui_play_pause_option_icon;
    public static final int primaryToggleIcon = R.drawable.imgly_ui_primary_toggle_icon;
    public static final int secondaryToggleIcon = R.drawable.imgly_ui_secondary_toggle_icon;
    public static final int sliderThumbnailEnd = R.drawable.imgly_ui_slider_thumbnail_end;
    public static final int sliderThumbnailStart = R.drawable.imgly_ui_slider_thumbnail_start;
    public static final int stickerToolIcon = R.drawable.imgly_ui_sticker_tool_icon;
    public static final int textToolIcon = R.drawable.imgly_ui_text_tool_icon;
    public static final int toFrontIcon = R.drawable.imgly_ui_to_front_icon;
    public static final int transformToolIcon = R.drawable.imgly_ui_transform_tool_icon;
    public static final int trimToolIcon = R.drawable.imgly_ui_trim_tool_icon;
    // pvideo: the sprite duration panel
    public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
    /**
     * The redo icon pairs with the undo icon above it and is named the same way, without the ui
     * part.
     */
    public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;

    /**
     * Private and empty, so the class holds constants only and is not instantiated from outside.
     */
    private IconResources() {
    }
}
