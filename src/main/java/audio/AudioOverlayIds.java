package audio;

import ly.img.android.R;

/**
 * Names of the audio overlay tool.
 */
public final class AudioOverlayIds {
    public static final int TOOL_ID = R.string.imgly_ui_tool_audio;
    public static final int TITLE = R.string.imgly_ui_title_audio;

    private AudioOverlayIds() {
    }
}
