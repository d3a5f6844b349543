package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Loads drawables (also XML vector and state-list drawables) with the theme of the context.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, int resourceId) {
        return ContextCompat.getDrawable(context, resourceId);
    }
}
