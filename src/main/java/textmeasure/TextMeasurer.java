package textmeasure;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * Measures the text of a text input: its paint takes the input's typeface and size.
 */
public class TextMeasurer {

    /** The most characters a text or a text design takes. */
    public static final int MAX_TEXT_LENGTH = 500;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    public Paint getPaint() {
        return paint;
    }

    /** @return the distance between two baselines at the paint's size. */
    public float getLineHeight() {
        return paint.getFontSpacing();
    }

    /** @return a filter that cuts input after {@link #MAX_TEXT_LENGTH} characters. */
    @NonNull
    public static InputFilter createLengthFilter() {
        return new InputFilter.LengthFilter(MAX_TEXT_LENGTH);
    }
}
