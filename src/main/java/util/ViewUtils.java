/*
 * Static helpers that convert density-independent pixels to pixels using the display density, and
 * encode a string's UTF-8 bytes as single-line base64.
 */
package util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static int dpToPx(int dp, Context context) {
        // The product is rounded to the nearest pixel, so 3 dp at density 1.5 gives 4.5, which
        // becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The UTF-8 bytes of text in base64, without line breaks.
     */
    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
