package ly.img.android.pesdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import app.AppContext;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    /**
     * A 1 x 1 transparent bitmap, for "no image".
     */
    public static final Bitmap EMPTY_BITMAP = createEmptyBitmap();

    private BitmapUtils() {
    }

    @NonNull
    public static Bitmap createEmptyBitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * A plain grey 64 x 64 bitmap, shown where an image could not be read.
     */
    @NonNull
    public static Bitmap createPlaceholderBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    @NonNull
    public static Bitmap loadBitmap(@NonNull Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * @return the entry name of the resource, or "" if there is none.
     */
    @NonNull
    public static String getResourceName(int resourceId) {
        try {
            return AppContext.getResources().getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * @return {width, height} of the image resource, without decoding its pixels.
     */
    @NonNull
    public static int[] getSize(@NonNull Resources resources, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, resourceId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * @return {width, height} of the image in the stream, without decoding its pixels; {-1, -1} if
     * it can't be read.
     */
    @NonNull
    public static int[] readSize(@NonNull InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * @return the EXIF rotation of the image in the stream in degrees, 0 if it has none.
     */
    public static int readExifRotation(@NonNull InputStream inputStream) {
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            return exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    static int exifOrientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Decodes the image file, sampled down by a power of two as far as its sides stay at least
     * size (fitInside: its larger side; else its smaller side).
     */
    @Nullable
    public static Bitmap decodeFile(@NonNull String path, int size, boolean fitInside) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = fitInside
                ? Math.max(options.outWidth, options.outHeight)
                : Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (size > 0 && side / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
