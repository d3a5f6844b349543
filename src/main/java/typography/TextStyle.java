package typography;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.FontConfig;
import transform.FrameRect;

/**
 * Measures text in the typeface of a {@link FontConfig}.
 */
public class TextStyle {
    @NonNull
    private final FontConfig font;

    public TextStyle(@NonNull FontConfig font) {
        this.font = font;
    }

    @NonNull
    public Typeface getTypeface() {
        return font.getTypeface();
    }

    /**
     * @return the tight bounds of the drawn glyphs of {@code text} at {@code textSize}, relative to
     * the start of the baseline (so top is negative). Obtained from the pool.
     */
    @NonNull
    public FrameRect measureBounds(@NonNull String text, float textSize) {
        TextPaint paint = new TextPaint();
        paint.setTypeface(getTypeface());
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return FrameRect.obtain(bounds);
    }
}
