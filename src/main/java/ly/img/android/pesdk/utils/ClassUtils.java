package ly.img.android.pesdk.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Loads classes by name, and resolves colours.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * The classes of the given names that exist and are subclasses of {@code base}, in order; a
     * name that is not in the build is left out.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T>[] recursiveClassArrayLoad(String[] names, Class<T> base) {
        ArrayList<Class<? extends T>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name).asSubclass(base));
            } catch (ClassNotFoundException ignored) {
            }
        }
        return classes.toArray(new Class[0]);
    }

    /**
     * The colour of the given resource, resolved in the given theme (or none).
     */
    public static int getColor(Context context, @ColorRes int id, @Nullable Resources.Theme theme) {
        return ResourcesCompat.getColor(context.getResources(), id, theme);
    }
}
