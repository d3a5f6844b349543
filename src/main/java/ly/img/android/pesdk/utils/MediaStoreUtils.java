package ly.img.android.pesdk.utils;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * MediaStore helpers.
 */
public final class MediaStoreUtils {
    private MediaStoreUtils() {
    }

    public static boolean isMediaStoreUri(@Nullable Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * MediaStore.setRequireOriginal exists from Android 10 (Q).
     */
    public static boolean supportsRequireOriginal() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * @return the EXIF rotation in degrees of the image file at path, 0 if it has none.
     */
    public static int getImageRotation(String path) {
        try {
            return BitmapUtils.exifOrientationToDegrees(
                    new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }
}
