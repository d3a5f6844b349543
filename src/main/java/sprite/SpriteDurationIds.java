package sprite;

import ly.img.android.R;

/**
 * Names of the sprite duration tool.
 */
public final class SpriteDurationIds {
    public static final int TITLE = R.string.imgly_ui_title_sprite_duration;

    private SpriteDurationIds() {
    }
}
