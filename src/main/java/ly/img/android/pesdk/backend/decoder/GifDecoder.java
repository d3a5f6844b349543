/*
 * Decodes GIF sources into animated drawables, falling back to a placeholder bitmap drawable when
 * the stream cannot be read. One fair lock serializes decoding across all instances. A decoded
 * drawable is kept on the instance only when the image fits a pixel budget scaled by screen
 * density; larger ones are decoded again on each call. Rotation is reported as NONE, and exif
 * fixing does nothing.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;

import ly.img.android.pesdk.utils.BitmapUtils;

import app.AppContext;

import pl.droidsonroids.gif.GifDrawable;

import geometry.ImageSize;

@Keep
public class GifDecoder extends NativeSupportedDecoder {
  public static final int NONE = 0;
  /**
   * A fair lock, so waiting threads get to decode in arrival order.
   */
  private static Lock lock = new ReentrantLock(true);
  private static float density = AppContext.getResources().getDisplayMetrics().density;
  /**
   * Budget of 128x128 density-independent pixels. At density 2 it is ceil(128*128*4) = 65536
   * pixels, so a 256x256 GIF is kept and a 257x256 one is not.
   */
  private static int maxCacheSize = (int) Math.ceil(128 * 128 * density * density);
  private Drawable drawable;

  @Keep
  public GifDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Keep
  public GifDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  @Override
  public Drawable getDrawable() {
    // Reads the kept drawable once; when it is null, a new one is decoded under the lock.
    Drawable drawable = this.drawable;
    if (drawable == null) {
      lock.lock();

      try {
        int allocationSize;
        // The size comes from getSize before the stream is opened.
        ImageSize size = getSize();
        BufferedInputStream stream = null;
        try {
          stream = new BufferedInputStream(getInputStream());
          drawable = new GifDrawable(stream);
        } catch (IOException e) {
          // Only the failure path closes the stream here; on success the stream is handed to
          // GifDrawable.
          closeQuietly(stream);
          drawable = new BitmapDrawable(getResources(), BitmapUtils.createPlaceholderBitmap());
        }
        // Placeholder drawables are kept under the same size rule.
        allocationSize = size.width * size.height;
        if (allocationSize <= maxCacheSize) {
          this.drawable = drawable;
        }
      } finally {
        lock.unlock();
      }
    }
    return drawable;
  }

  @Override
  public void fixExifRotation() {
    // No exif rotation is applied to gifs
  }

  @Override
  public int getRotation() {
    return NONE;
  }
}
