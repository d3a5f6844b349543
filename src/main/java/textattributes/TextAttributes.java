/*
 * Holds a text's font, alignment and colour in mutable fields. The two shorter constructors chain
 * into the three-argument one, which fills in left alignment and then white. The setters replace a
 * value on the same instance, so every holder of that instance sees the change.
 */
package textattributes;

import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.FontConfig;

/**
 * How the words of a line are drawn: the font, the alignment inside the line's frame and the colour.
 */
public class TextAttributes {

    /** Left aligned white text in the system font. */
    public static final TextAttributes DEFAULT = new TextAttributes(FontConfig.SYSTEM_FONT);

    @NonNull
    private FontConfig font;
    @NonNull
    private Paint.Align alignment;
    @ColorInt
    private int color;

    /**
     * Goes through the two-argument constructor, so the result is left aligned and white.
     */
    public TextAttributes(@NonNull FontConfig font) {
        this(font, Paint.Align.LEFT);
    }

    public TextAttributes(@NonNull FontConfig font, @NonNull Paint.Align alignment) {
        this(font, alignment, Color.WHITE);
    }

    /**
     * The only constructor that assigns the fields; the colour is a packed ARGB int, as its
     * ColorInt mark states.
     */
    public TextAttributes(@NonNull FontConfig font, @NonNull Paint.Align alignment, @ColorInt int color) {
        this.font = font;
        this.alignment = alignment;
        this.color = color;
    }

    @NonNull
    public FontConfig getFont() {
        return font;
    }

    public void setFont(@NonNull FontConfig font) {
        this.font = font;
    }

    @NonNull
    public Paint.Align getAlignment() {
        return alignment;
    }

    public void setAlignment(@NonNull Paint.Align alignment) {
        this.alignment = alignment;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}
