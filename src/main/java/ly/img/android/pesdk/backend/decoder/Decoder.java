/*
 * Base for image sources that come from a resource id or a Uri, or are generated. It gives
 * subclasses a shared way to open the bytes, size the image and pick sampling factors. Subclasses
 * supply decodeSize, the getBitmap variants, getDrawable and isVector, and getSize keeps the
 * decoded size until invalidateSize. Byte access for Uri sources built while ENABLE_HARD_CACHE was
 * set goes through an on-disk copy keyed by an MD5 hash of the Uri string; otherwise it goes
 * straight to getUncachedInputStream. The cache handler and createCache are static and shared by
 * all instances, and readers spin while a cache file exists but cannot yet be read.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.img.android.pesdk.utils.BitmapUtils;
import ly.img.android.pesdk.utils.MediaStoreUtils;
import ly.img.android.pesdk.utils.ParcelTracker;

import app.AppContext;
import app.AppContext;

import geometry.ImageSize;

import transform.FrameRect;
import transform.RectPool;

import app.export.ViewState;

public abstract class Decoder {

  /**
   * Read when a Uri decoder is constructed, which fixes its useCache, and again on every static
   * getInputStream call. A later change therefore affects only the static path and new instances.
   */
  public static boolean ENABLE_HARD_CACHE = false;
  /**
   * One handler for the whole process; its cache directory is chosen from the app context when the
   * class loads.
   */
  private static CacheFileHandler cacheFileHandler = new CacheFileHandler();
  /**
   * Set by the constructor used: RESOURCE for an id, or NONE when the id is 0; URI for Uris;
   * GENERATIVE for the no-argument form.
   */
  protected final SOURCE sourceType;
  protected int resourceId = 0;
  /**
   * Filled lazily by getSize and cleared by invalidateSize.
   */
  private ImageSize imageSize = null;
  private Resources resources;
  /**
   * Given directly for Uri sources; for resource sources getUri builds it on the first call and
   * keeps it.
   */
  private Uri uri = null;
  /**
   * True only for Uri sources created while ENABLE_HARD_CACHE was set.
   */
  private boolean useCache;

  public Decoder(@NonNull Resources resources, int resourceId) {
    super();
    sourceType = resourceId == 0 ? SOURCE.NONE : SOURCE.RESOURCE;
    this.resourceId = resourceId;
    this.resources = resources;
    this.useCache = false;
  }

  public Decoder() {
    super();
    sourceType = SOURCE.GENERATIVE;
    useCache = false;
  }

  public Decoder(@NonNull Resources resources, @NonNull Uri uri) {
    super();
    this.uri = uri;
    this.resources = resources;
    sourceType = SOURCE.URI;
    useCache = ENABLE_HARD_CACHE;
  }

  /**
   * Copies the Uri's bytes into its cache file, and does nothing when the handler gives no file,
   * as happens when no MD5 digest was available. It is synchronized on the class, so only one copy
   * runs at a time.
   */
  public static synchronized void createCache(Uri uri) {
    File cacheFile = cacheFileHandler.get(uri.toString());
    if (cacheFile == null) {
      return;
    }
    // Data goes to a sibling .part file first, so a half-written copy never carries the cache
    // file's name.
    File partFile = new File(cacheFile.getPath() + ".part");
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      cacheFile.setReadable(false);
      inputStream = getUncachedInputStream(uri);
      outputStream = new BufferedOutputStream(new FileOutputStream(partFile));

      // Copies in 16 KiB chunks until read returns -1.
      byte[] buffer = new byte[16 * 1024];
      int length;

      while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, length);
      }
      // Both streams are closed before the rename so the file is complete. The finally calls cover
      // the paths where an exception skipped these lines.
      outputStream.flush();
      outputStream.close();
      inputStream.close();
      // The copy takes the cache file's name only once it is complete.
      if (!partFile.renameTo(cacheFile)) {
        throw new IOException();
      }
      // Readers waiting in getInputStream stop spinning once the file becomes readable.
      cacheFile.setReadable(true);
    } catch (IOException e) {
      e.printStackTrace();
      // An unreadable partial file would block readers waiting for it
      cacheFile.delete();
      partFile.delete();
    } finally {
      closeQuietly(outputStream);
      closeQuietly(inputStream);
    }
  }

  /**
   * Closes a non-null stream and swallows any IOException from close; it is used on cleanup paths.
   */
  protected static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
        // Nothing more to release
      }
    }
  }

  /**
   * Crops a decoded bitmap to the crop rect after rotating that rect by the given rotation. The
   * bitmap comes back unchanged when crop or bitmap is null, or when the rotated rect already
   * covers the whole bitmap.
   */
  protected static Bitmap fallbackCrop(Bitmap bitmap, RectF crop, int rotation) {
    if (crop != null && bitmap != null) {
      // The pooled FrameRect is recycled as soon as the integer Rect exists, and that Rect goes
      // back to RectPool at the end, so neither outlives this call.
      FrameRect rotatedCrop = FrameRect.obtain(crop);
      Rect bounds = rotatedCrop.rotate(rotation).toRect();
      rotatedCrop.recycle();

      if (bounds.left != 0
          || bounds.top != 0
          || bounds.width() != bitmap.getWidth()
          || bounds.height() != bitmap.getHeight()) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Clamps the rect into the bitmap. Example: for a 100x80 bitmap, bounds (-10,5,120,90)
        // become (0,5,100,80), giving a 100x75 cut at x 0, y 5.
        bounds.right = bounds.right > w ? w : bounds.right;
        bounds.bottom = bounds.bottom > h ? h : bounds.bottom;
        bounds.left = bounds.left < 0 ? 0 : bounds.left;
        bounds.top = bounds.top < 0 ? 0 : bounds.top;

        int x = bounds.left;
        int y = bounds.top;
        int width = bounds.width();
        int height = bounds.height();

        if (width > 0 && height > 0) {
          // The rect is at least 1px in size, so cut it out of the bitmap
          bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        } else {
          // Use an empty bitmap instead of cropping
          bitmap = BitmapUtils.EMPTY_BITMAP;
        }
      }

      RectPool.release(bounds);
    }
    return bitmap;
  }

  private static ContentResolver getContentResolver() {
    return AppContext.getContext().getContentResolver();
  }

  /**
   * Uses the disk cache only when ENABLE_HARD_CACHE is set and ParcelTracker does not track the
   * Uri. A null Uri reaches the cached branch and fails with FileNotFoundException, which is
   * rethrown unchecked.
   */
  public static InputStream getInputStream(Uri uri) {
    try {
      if (ENABLE_HARD_CACHE && (uri == null || !ParcelTracker.isTracked(uri))) {
        if (uri == null) {
          throw new FileNotFoundException();
        }
        InputStream inputStream;

        File cacheFile = cacheFileHandler.get(uri.toString());

        try {
          if (cacheFile != null) {
            // A missing cache file is filled on this thread before it is read.
            if (!cacheFile.exists()) {
              createCache(uri);
            }
            // Waits in 1 ms steps while the file exists but is unreadable, the state it is in
            // until a copy finishes. An interrupt is printed and the wait goes on.
            while (cacheFile.exists() && !cacheFile.canRead()) {
              try {
                Thread.sleep(1);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            inputStream = new FileInputStream(cacheFile);
          } else {
            inputStream = getUncachedInputStream(uri);
          }
        } catch (FileNotFoundException e) {
          // If the cache file vanished or could not be opened, the bytes are read from the source
          // instead.
          inputStream = getUncachedInputStream(uri);
        }
        return inputStream;
      } else {
        return getUncachedInputStream(uri);
      }
    } catch (FileNotFoundException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Tries sources in order: a network stream for http, https and ftp; an asset path that
   * ParcelTracker maps the Uri to; the MediaStore original when the Uri is a media store Uri and
   * the platform supports it; and finally the content resolver. Network and asset failures are
   * printed and fall through to the next step.
   */
  public static InputStream getUncachedInputStream(Uri uri) {
    try {
      // A null Uri, or one without a scheme, cannot be resolved and is reported as
      // FileNotFoundException.
      if (uri == null || uri.getScheme() == null) {
        throw new FileNotFoundException();
      }

      if (uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("ftp")) {
        try {
          return FirebasePerfUrlConnection.openStream(new URI(uri.toString()).toURL());
        } catch (URISyntaxException e) {
          e.printStackTrace();
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      String assetPath = ParcelTracker.getAssetPath(uri);
      if (assetPath != null) {
        try {
          return AppContext.getContext().getAssets().open(assetPath);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (MediaStoreUtils.isMediaStoreUri(uri) && MediaStoreUtils.supportsRequireOriginal()) {
        Uri originalStoreUri = MediaStore.setRequireOriginal(uri);
        try {
          return getContentResolver().openInputStream(originalStoreUri);
        } catch (UnsupportedOperationException ignored) {
          // Fall back to opening the uri without requesting the original
        }
      }

      return getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      // The FileNotFoundException leaves unchecked, so callers need not declare it.
      throw sneakyThrow(e);
    }
  }

  public static Uri resourceToUri(Resources resources, int id) {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
            resources.getResourcePackageName(id) + '/' +
            resources.getResourceTypeName(id) + '/' +
            resources.getResourceEntryName(id));
  }

  /**
   * Returns how many times larger the image is than the destination along the limiting side. That
   * side is width when fitting width and the image is relatively wider, or when not fitting width
   * and it is relatively taller; otherwise it is height. Example: 4000x3000 into 1000x1000 gives
   * 4000/1000 = 4 with fitWidth and 3000/1000 = 3 without. Images under 1px on a side give 1.
   */
  protected float calculateExactSample(float destWidth, float destHeight, boolean fitWidth) {
    ImageSize imageSize = getSize();
    final int width = imageSize.width;
    final int height = imageSize.height;
    if (width < 1 || height < 1) {
      return 1;
    }
    final float destRatio = destWidth / destHeight;
    final float imageRatio = (float) width / (float) height;

    return fitWidth && imageRatio > destRatio || !fitWidth && imageRatio < destRatio
        ? width / destWidth
        : height / destHeight;
  }

  /**
   * Decode the image size.
   *
   * @return The size
   */
  @NonNull
  protected abstract ImageSize decodeSize();

  public void fixExifRotation() {
  }

  public abstract Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth, ViewState viewState);

  public abstract Bitmap getBitmap(@NonNull RectF imageSlice, @NonNull RectF cropRectF);

  public abstract Bitmap getBitmap(@NonNull FrameRect cropRectF, int sampleSize);

  public abstract Drawable getDrawable();

  protected Resources getResources() {
    return resources;
  }

  /**
   * Get the image source's bounding size.
   *
   * @return the ImageSize
   */
  @NonNull
  public final ImageSize getSize() {
    if (imageSize == null) {
      imageSize = decodeSize();
    }
    return imageSize;
  }

  @NonNull
  public Uri getUri() {
    if (uri == null) {
      uri = resourceToUri(getResources(), resourceId);
    }
    return uri;
  }

  public InputStream getInputStream() {
    return useCache ? getInputStream(getUri()) : getUncachedInputStream(getUri());
  }

  public final void invalidateSize() {
    imageSize = null;
  }

  /**
   * Defaults for sources without view states: not stateful, and getStateList returns null rather
   * than an empty array.
   */
  public boolean isStateful() {
    return false;
  }

  public ViewState[] getStateList() {
    return null;
  }

  public abstract boolean isVector();

  public void recycle() {
  }

  public int getRotation() {
    return 0;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is unchecked and erased, so the original exception is thrown unchanged. The
    // declared RuntimeException return lets callers write throw sneakyThrow(e) so the compiler
    // sees the path end.
    throw (T) throwable;
  }

  public enum SOURCE {GENERATIVE, RESOURCE, URI, NONE}

  /**
   * Maps a Uri string to a file named by the hex MD5 of the string plus .tmp, inside
   * image_source_cache. That folder sits under the external cache directory, or under the internal
   * one when the external directory is missing.
   */
  private static final class CacheFileHandler {

    private File cacheDir;
    private MessageDigest messageDigest;

    public synchronized File get(String url) {
      File file = null;

      // get is synchronized because the single MessageDigest keeps state between update and
      // digest. Without a digest no file is returned, and callers read uncached.
      if (messageDigest != null) {
        messageDigest.update(url.getBytes());
        String key = new BigInteger(1, messageDigest.digest()).toString(16);
        file = new File(
            getCacheDir(),
            key + ".tmp"
        );
      }
      return file;
    }

    public File getCacheDir() {
      File folder = new File(cacheDir, "image_source_cache");
      if (!folder.exists()) {
        // The folder is recreated on any call that finds it missing.
        folder.mkdirs();
      }
      return folder;
    }

    private CacheFileHandler() {
      cacheDir = AppContext.getContext().getExternalCacheDir();
      if (cacheDir == null || !cacheDir.exists()) {
        cacheDir = AppContext.getContext().getCacheDir();
      }
      try {
        messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
    }
  }
}
