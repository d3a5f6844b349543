package element;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.FontConfig;
import transform.FrameRect;

/**
 * One piece of a laid out text block: a text, the frame it fills (in the block's coordinates) and
 * its font.
 */
public class StickerElement {
    @NonNull
    private final String text;
    @NonNull
    private final FrameRect frame;
    @NonNull
    private final FontConfig font;
    private final float rotation;
    private final boolean drawOption;

    public StickerElement(@NonNull String text, @NonNull FrameRect frame, @NonNull FontConfig font) {
        this(text, frame, font, 0f, true);
    }

    /**
     * @param rotation   the rotation of the text in its frame, in degrees.
     * @param drawOption true: the text is scaled to fill the frame's width; false: it is drawn at
     *                   the paint's size at the frame's top.
     */
    public StickerElement(@NonNull String text, @NonNull FrameRect frame, @NonNull FontConfig font, float rotation, boolean drawOption) {
        this.text = text;
        this.frame = frame;
        this.font = font;
        this.rotation = rotation;
        this.drawOption = drawOption;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public FrameRect getFrame() {
        return frame;
    }

    @NonNull
    public FontConfig getFont() {
        return font;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean getDrawOption() {
        return drawOption;
    }
}
