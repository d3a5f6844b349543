package export;

import android.os.Build;
import android.os.Environment;

/**
 * Whether the app runs under scoped storage, where files outside its own folders are reached
 * only through the media store.
 */
public final class ScopedStorage {
    private ScopedStorage() {
    }

    public static boolean isRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
