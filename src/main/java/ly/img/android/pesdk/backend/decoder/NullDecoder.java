/*
 * Stands in for a source with no image: its size is ImageSize.EMPTY, and every bitmap and drawable
 * request returns null, so callers must handle null results. Because the size is empty,
 * calculateExactSample returns 1 for it. It reports itself as raster, not vector, and reuses the
 * base Decoder's Uri and resource constructors.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import geometry.ImageSize;

import transform.FrameRect;

import app.export.ViewState;

@Keep
public class NullDecoder extends Decoder {

  @Keep
  public NullDecoder(@NonNull Resources resources, @NonNull Uri uri) {
    super(resources, uri);
  }

  @Keep
  public NullDecoder(@NonNull Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  @Override
  protected @NonNull ImageSize decodeSize() {
    return ImageSize.EMPTY;
  }

  @Override
  public Bitmap getBitmap(int destWidth, int destHeight, boolean fitWidth, ViewState viewState) {
    return null;
  }

  @Override
  public Bitmap getBitmap(@NonNull RectF imageSlice, @NonNull RectF cropRectF) {
    return null;
  }

  @Override
  public Bitmap getBitmap(@NonNull FrameRect cropRectF, int sampleSize) {
    return null;
  }

  @Override
  public Drawable getDrawable() {
    return null;
  }

  @Override
  public boolean isVector() {
    return false;
  }
}
