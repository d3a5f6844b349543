/*
 * Decodes raster images from an Android resource or URI with BitmapFactory. A crop goes through a
 * lazily built BitmapRegionDecoder, and the code falls back to a full decode plus crop when region
 * decoding fails or the crop is too large. decodeAsBitmap applies the stored rotation fix last;
 * fixExifRotation sets that fix from getRotation, which caches its EXIF read on first use.
 * decodeSize reads dimensions without decoding pixels, and getDrawable builds a full-size bitmap
 * drawable but keeps it only when it is small.
 */
package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.Decoder;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.RasterDecoder;
import ly.img.android.pesdk.utils.BitmapUtils;

import app.AppContext;

import geometry.ImageSize;

import transform.FrameRect;
import transform.RectPool;
import transform.TransformMatrix;

@Keep
public class NativeSupportedDecoder extends RasterDecoder {

    private static float density = AppContext.getApp().getDisplayMetrics().density;
    /**
     * Pixel-count limit for caching a drawable; at density 2 it is 128·128·4 = 65536 pixels, for
     * example a 256x256 image.
     */
    private static int maxCacheSize = (int) Math.ceil(
            128f * 128f * density * density);

    /**
     * Static and fair, so drawable creation is serialized across all decoder instances in arrival
     * order.
     */
    private static Lock lock = new ReentrantLock(true);

    /**
     * Set after a non-IO failure and never reset, so every later call on this instance goes
     * straight to the full decode.
     */
    private boolean regionDecodeNotWorking = false;

    private Drawable drawable;
    private BitmapRegionDecoder regionDecoder;

    /**
     * Degrees that each decoded bitmap is rotated by; 0 skips rotation.
     */
    private int rotationFix = 0;
    /**
     * -1 marks the EXIF rotation as not read yet; getRotation replaces it on first use.
     */
    private int exifRotation = -1;

    @Keep
    public NativeSupportedDecoder(Resources resources, int resourceId) {
        super(resources, resourceId);
    }

    @Keep
    public NativeSupportedDecoder(Resources resources, Uri uri) {
        super(resources, uri);
    }

    /**
     * Nulling the field makes getRegionDecoder build a fresh decoder on the next cropped decode.
     */
    private void destroyRegionDecoder() {
        if (regionDecoder != null) {
            regionDecoder.recycle();
            regionDecoder = null;
        }
    }

    @Override
    public synchronized void recycle() {
        destroyRegionDecoder();
    }

    /**
     * Synchronized like recycle, so creation and recycling of the shared decoder do not
     * interleave; the finally closes the stream whether or not creation succeeds.
     */
    private synchronized BitmapRegionDecoder getRegionDecoder() throws IOException {
        if (regionDecoder == null) {
            InputStream inputStream = getInputStream();
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            } finally {
                inputStream.close();
            }
        }
        return regionDecoder;
    }

    @Override
    public Bitmap decodeAsBitmap(FrameRect cropRect, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4, for example, gives a bitmap a quarter of the width and height.
        options.inSampleSize = sampleSize;
        // Turns off density scaling of resource decodes, so bitmap pixels keep image proportions.
        options.inScaled = false;
        Bitmap bitmap = null;

        if (cropRect != null && !regionDecodeNotWorking) {
            try {
                Rect drawRect = cropRect.toRect();
                BitmapRegionDecoder regionDecoder = getRegionDecoder();
                // Only width and height are compared, not position; a 500x500 crop on a 400x600
                // image takes the full-decode path.
                if (drawRect.width() <= regionDecoder.getWidth() && drawRect.height() <= regionDecoder.getHeight()) {
                    bitmap = regionDecoder.decodeRegion(drawRect, options);
                } else {
                    // Crop area exceeds the image, decode it completely instead
                    cropRect = null;
                    // Clearing cropRect also makes sampledCrop pass null to fallbackCrop below.
                    bitmap = null;
                }
                RectPool.release(drawRect);

            } catch (IOException e) {
                // An IOException here falls through to the full decode.
                e.printStackTrace();
                bitmap = null;
            } catch (Exception e) {
                Log.i("PESDK", "Region decoding not possible", e);
                bitmap = null;
                // Any other exception disables region decoding for this instance, not just this
                // call.
                regionDecodeNotWorking = true;
            }
        } else {
            bitmap = null;
        }
        // Reached with no crop, after a region failure, with an oversized crop, or when
        // decodeRegion returned null.
        if (bitmap == null) {
            // There is no default case, so other source types leave bitmap null and the method
            // returns null.
            switch (sourceType) {
                case RESOURCE:
                    Bitmap fullBitmapResource = BitmapFactory.decodeResource(getResources(), resourceId, options);
                    // The crop is in image pixels, the bitmap is sampled: the crop is scaled to it, unrotated.
                    Bitmap newCroppedBitmapResource = Decoder.fallbackCrop(fullBitmapResource, sampledCrop(cropRect, sampleSize), 0);
                    // fallbackCrop may hand back its input; the original is recycled only when a
                    // different bitmap came back, otherwise the result itself would be recycled.
                    if (newCroppedBitmapResource != fullBitmapResource) {
                        fullBitmapResource.recycle();
                    }
                    bitmap = newCroppedBitmapResource;
                    break;
                case URI:
                    try {
                        InputStream inputStream = getInputStream();
                        Bitmap fullBitmapUri = BitmapFactory.decodeStream(inputStream, null, options);

                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // decodeStream yields null for data it cannot decode, which skips the crop
                        // and leads to a null result.
                        if (fullBitmapUri != null) {
                            Bitmap newCroppedBitmapUri = Decoder.fallbackCrop(fullBitmapUri, sampledCrop(cropRect, sampleSize), 0);
                            if (newCroppedBitmapUri != fullBitmapUri) {
                                fullBitmapUri.recycle();
                            }
                            bitmap = newCroppedBitmapUri;
                        }
                    } catch (Exception e) {
                    // getInputStream() throws FileNotFoundException unchecked; anything else goes on.
                    if (!(e instanceof FileNotFoundException)) throw e;
                        e.printStackTrace();
                    }
            }
        }

        if (bitmap == null) {
            return null;
        }

        if (rotationFix != 0) {
            Matrix matrix = TransformMatrix.obtain();
            matrix.setRotate(rotationFix);
            // For 90 degrees, width and height swap, e.g. 400x300 becomes 300x400.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        return bitmap;
    }

    /**
     * The crop in the pixels of a bitmap decoded with sampleSize, or null for no crop.
     */
    private static FrameRect sampledCrop(FrameRect cropRect, int sampleSize) {
        if (cropRect == null) return null;
        FrameRect sampled = FrameRect.obtain(cropRect);
        // The bitmap shrinks by sampleSize, so the crop must too; with sample 4 an 800-wide crop
        // becomes 200 wide. Scaling a rect obtained from cropRect leaves the caller's cropRect as
        // it was.
        sampled.scale(1f / sampleSize);
        return sampled;
    }

    @Override
    @NonNull
    public ImageSize decodeSize() {
        switch (sourceType) {
            case RESOURCE:
                // The resource size is taken without any rotation, unlike the URI case.
                return new ImageSize(BitmapUtils.getSize(getResources(), resourceId));
            case URI:
                try {
                    InputStream inputStream = getInputStream();
                    int[] size = BitmapUtils.readSize(inputStream);
                    // A non-positive dimension means the size could not be read, so the stream is
                    // closed and EMPTY is returned.
                    if (size[0] <= 0 || size[1] <= 0) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return ImageSize.EMPTY;
                    }
                    // getRotation opens its own stream on the first call, so a second read of the
                    // source can happen here.
                    ImageSize uriSize = new ImageSize(size, getRotation());
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return uriSize;
                } catch (Exception e) {
                    // getInputStream() throws FileNotFoundException unchecked; anything else goes on.
                    if (!(e instanceof FileNotFoundException)) throw e;
                    return ImageSize.EMPTY;
                }

            // Only resource and URI sources have a size; any other source type throws.
            default:
                throw new ImageSource.UnsupportedSourceException();
        }
    }

    @Override
    public void fixExifRotation() {
        // Reads the EXIF rotation now; later decodeAsBitmap calls rotate their output by it.
        rotationFix = getRotation();
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = this.drawable;
        // The field is checked without the lock, and the lock is taken only when nothing is
        // cached.
        if (drawable == null) {
            lock.lock();
            BitmapDrawable newDrawable;
            try {
                ImageSize size = getSize();
                newDrawable = new BitmapDrawable(getResources(), getBitmap(size.width, size.height, true, null));
                // Only small drawables are cached
                if (size.width * size.height <= maxCacheSize) {
                    this.drawable = newDrawable;
                }
            } finally {
                lock.unlock();
            }
            // A drawable that is too large to cache is still returned to the caller.
            drawable = newDrawable;
        }

        return drawable;
    }

    @Override
    public int getRotation() {
        // The -1 sentinel makes the stream be read at most once per successful or missing-file
        // result.
        if (exifRotation == -1) {
            try {
                InputStream inputStream = getInputStream();
                exifRotation = BitmapUtils.readExifRotation(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                    // getInputStream() throws FileNotFoundException unchecked; anything else goes on.
                    if (!(e instanceof FileNotFoundException)) throw e;
                // A missing file counts as no rotation and is cached, so it is not retried.
                exifRotation = 0;
            }
        }

        return exifRotation;
    }
}
